/* Stand-in for the host environment's API: only the members that SelneVik and the stand-in host call. */
package csdk.v1_0.helper.application;

import csdk.v1_0.api.application.IMessage;

public class Message implements IMessage {

    private final String type;
    private final Object value;

    public Message(String type, Object value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public Object getValue() {
        return this.value;
    }
}
