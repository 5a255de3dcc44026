/*
 * Data holder for the push extras JSON, parsed by Gson in the receiver and put into intents as a
 * Serializable.
 */
package cn.lansabex.hyt_android.receive;

import java.io.Serializable;

public class PushPayload implements Serializable {
    private  Boolean formIsRead;
    private  String formCount;
    private  String worksId;
    /**
     * The default "1" is kept when the JSON has no "type" key, since Gson builds the object
     * through the implicit no-arg constructor and then sets only the keys present; the receiver
     * treats "1" as the sheet screen.
     */
    private String type ="1";

    public String getFormCount() {
        return formCount;
    }

    public Boolean getFormIsRead() {
        return formIsRead;
    }

    public String getType() {
        return type;
    }

    public String getWorksId() {
        return worksId;
    }

    public void setFormCount(String formCount) {
        this.formCount = formCount;
    }

    public void setFormIsRead(Boolean formIsRead) {
        this.formIsRead = formIsRead;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWorksId(String worksId) {
        this.worksId = worksId;
    }
}
