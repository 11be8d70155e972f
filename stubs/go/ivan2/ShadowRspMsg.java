// Stand-in for the Go side of ivan2.RspMsg: a Robolectric shadow that keeps the response's fields.
package go.ivan2;

import ivan2.RspMsg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RspMsg.class)
public class ShadowRspMsg {
    private long code;
    private String msg;
    private String data;

    /**
     * Always refnum 0, where gomobile's __New makes a Go object and returns its refnum.
     */
    @Implementation
    protected static int __New() {
        return 0;
    }

    @Implementation
    protected long getCode() {
        return code;
    }

    @Implementation
    protected void setCode(long v) {
        code = v;
    }

    @Implementation
    protected String getMsg() {
        return msg;
    }

    @Implementation
    protected void setMsg(String v) {
        msg = v;
    }

    @Implementation
    protected String getData() {
        return data;
    }

    @Implementation
    protected void setData(String v) {
        data = v;
    }
}
