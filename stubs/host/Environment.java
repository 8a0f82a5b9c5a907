/* Stands in for the host environment: what one running application gets from the host. */
package host;

import csdk.v1_0.api.application.ApplicationException;
import csdk.v1_0.api.application.IApplication;
import csdk.v1_0.api.application.IApplicationContext;
import csdk.v1_0.api.application.IMessage;
import csdk.v1_0.api.core.ICSDKEnvironment;
import csdk.v1_0.api.filesystem.local.ILocalFileSystemContext;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

final class Environment implements ICSDKEnvironment, IApplicationContext {

    private static final ILocalFileSystemContext LOCAL_FILE_SYSTEM = new LocalFileSystem();
    private final String id;
    private final Host.Registration registration;
    IApplication application;

    Environment(String id, Host.Registration registration) {
        this.id = id;
        this.registration = registration;
    }

    @Override
    public Object getContext(Class<?> contextClass) {
        if (contextClass == ILocalFileSystemContext.class) {
            return LOCAL_FILE_SYSTEM;
        }
        return contextClass == IApplicationContext.class ? this : null;
    }

    @Override
    public void finishApplication() {
        if (this.application.canEndApplication()) {
            try {
                this.application.onApplicationEnd();
            } catch (ApplicationException e) {
                handleException(e, null);
            }
            Host.RUNNING.remove(this.id);
        }
    }

    @Override
    public void handleException(Exception exception, Window owner) {
        JOptionPane.showMessageDialog(owner, exception.getMessage(), this.registration.name(), JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public String runApplication(String name) throws ApplicationException {
        return Host.run(name);
    }

    @Override
    public void sendMessage(String instanceId, IMessage message) throws ApplicationException {
        final IApplication target = Host.RUNNING.get(instanceId);
        if (target == null) {
            throw new ApplicationException("Unknown application instance: " + instanceId);
        }
        target.onMessageReceived(message, null);
    }

    @Override
    public String getString(String key) {
        return ResourceBundle.getBundle(this.registration.type().getName()).getString(key);
    }

    @Override
    public String getApplicationName() {
        return this.registration.name();
    }

    @Override
    public String[] getApplicationFileTypes() {
        return this.registration.fileTypes();
    }
}
