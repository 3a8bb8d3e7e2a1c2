package t3.dataman.aggregation;

/** One line of a stage's specification, shown as a child row of the stage in the pipeline tree. */
class StageLine {

    final String text;
    final Stage stage;

    StageLine(final String text, final Stage stage) {
        this.text = text;
        this.stage = stage;
    }

} // StageLine
