/* Stand-in for the host environment's API: only the members that SelneVik and the stand-in host call. */
package csdk.v1_0.api.application;

public class ApplicationException extends Exception {

    public ApplicationException(String message) {
        super(message);
    }
}
