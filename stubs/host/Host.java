/* Stands in for the host environment: registers the applications and runs them, each with an environment of its own. */
package host;

import csdk.v1_0.api.application.ApplicationException;
import csdk.v1_0.api.application.IApplication;
import csdk.v1_0.api.core.ICSDKEnvironment;

import java.awt.EventQueue;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import selnevik.SelneVik;

public final class Host {

    record Registration(String name, Class<? extends IApplication> type, String... fileTypes) {
    }

    private static final Map<String, Registration> REGISTERED = new HashMap<>();
    static final Map<String, IApplication> RUNNING = new HashMap<>();
    private static int instances;

    private Host() {
    }

    public static void main(String[] args) throws Exception {
        register(new Registration("SelneVik", SelneVik.class, "txt"));
        register(new Registration("textviewer", TextViewer.class));
        final FutureTask<String> start = new FutureTask<>(() -> run("SelneVik"));
        EventQueue.invokeLater(start);
        start.get();
    }

    private static void register(Registration registration) {
        REGISTERED.put(registration.name(), registration);
    }

    /** Runs a registered application on the Swing thread and returns the id of the new instance. */
    static String run(String name) throws ApplicationException {
        final Registration registration = REGISTERED.get(name);
        if (registration == null) {
            throw new ApplicationException("Unknown application: " + name);
        }
        final String id = name + "#" + (++instances);
        final Environment environment = new Environment(id, registration);
        try {
            environment.application = registration.type().getConstructor(ICSDKEnvironment.class).newInstance(environment);
        } catch (ReflectiveOperationException e) {
            throw new ApplicationException(name + " could not be created: " + e);
        }
        RUNNING.put(id, environment.application);
        environment.application.onApplicationStart();
        return id;
    }
}
