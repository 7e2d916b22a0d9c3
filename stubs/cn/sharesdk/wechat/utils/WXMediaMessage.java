// Stand-in for ShareSDK's WXMediaMessage (cn.sharesdk.wechat.utils), not served on Maven Central.
package cn.sharesdk.wechat.utils;

/** A message from WeChat; mediaObject is its content, or null when it carries none. */
public class WXMediaMessage {

    /** Content of a message, such as a WXAppExtendObject. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
