/* Stand-in for the host environment's API: only the members that SelneVik and the stand-in host call. */
package csdk.v1_0.api.filesystem.local;

public class LocalFileSystemException extends Exception {

    public LocalFileSystemException(String message) {
        super(message);
    }
}
