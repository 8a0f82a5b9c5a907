/* Stand-in for the host environment's API: only the members that SelneVik and the stand-in host call. */
package csdk.v1_0.api.core;

import csdk.v1_0.api.application.ApplicationException;
import csdk.v1_0.api.application.IMessage;

import java.awt.Window;

public interface ICSDKEnvironment {

    Object getContext(Class<?> contextClass);

    void finishApplication();

    void handleException(Exception exception, Window owner);

    String runApplication(String name) throws ApplicationException;

    void sendMessage(String instanceId, IMessage message) throws ApplicationException;
}
