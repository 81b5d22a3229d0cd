/*
 * A plain holder whose channel stays null until set. SdkComponent.init never resets it.
 */
package data;

/** The distribution channel the app sets. */
public class ChannelInfo {

    private String channel;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
