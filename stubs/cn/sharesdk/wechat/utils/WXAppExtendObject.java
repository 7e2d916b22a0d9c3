// Stand-in for ShareSDK's WXAppExtendObject (cn.sharesdk.wechat.utils), not served on Maven Central.
package cn.sharesdk.wechat.utils;

/** App-extend content: extInfo is the string the app put into the message it shared. */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;

    public WXAppExtendObject(String extInfo) {
        this.extInfo = extInfo;
    }
}
