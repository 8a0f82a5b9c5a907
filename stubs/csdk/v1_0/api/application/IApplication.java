/* Stand-in for the host environment's API: only the members that SelneVik and the stand-in host call. */
package csdk.v1_0.api.application;

public interface IApplication {

    void onApplicationStart() throws ApplicationException;

    boolean canEndApplication();

    void onApplicationEnd() throws ApplicationException;

    void onMessageReceived(IMessage message, IMessageSender sender);
}
