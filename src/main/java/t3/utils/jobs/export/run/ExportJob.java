/*
 * Builds a TransferJob from a collection source and a target, passing null as its first
 * constructor argument.
 */
package t3.utils.jobs.export.run;

import t3.utils.jobs.export.source.CollectionSource;
import t3.utils.jobs.export.target.TargetSpec;
import t3.utils.transfer.pipeline.job.TransferJob;

/** Another name of TransferJob. */
public class ExportJob extends TransferJob {

    public ExportJob(CollectionSource source, TargetSpec target) {
        super(null, source, target);
    }
}
