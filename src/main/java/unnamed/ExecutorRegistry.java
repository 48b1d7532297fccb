package unnamed;

public final class ExecutorRegistry extends SdkVersionedFactory<TaskRunner> {
    public ExecutorRegistry() {
        // DefaultTaskRunner is the fallback; later runners are registered by class name.
        super(TaskRunner.class, new DefaultTaskRunner());

        // Runner class to use from SDK level 11 on.
        registerImplementation(11, HoneycombTaskRunner.class.getName());
    }
}
