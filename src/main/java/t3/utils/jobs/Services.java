/*
 * Holds one shared JobRunner, reached through the single INSTANCE.
 */
package t3.utils.jobs;

/**
 * The window's background services.
 */
public class Services {

    public static final Services INSTANCE = new Services();

    private final JobRunner jobRunner = new JobRunner();

    public JobRunner getJobRunner() {
        return jobRunner;
    }
}
