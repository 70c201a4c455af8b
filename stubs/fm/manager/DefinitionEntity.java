/* Stand-in for the fm video-player library (fm.video/fm.manager): one definition (clarity) of a video. */
package fm.manager;

/**
 * A definition of a video: its name (e.g. "高清") and its address.
 */
public class DefinitionEntity {
    public String clarity;
    public String clarityUrl;

    public DefinitionEntity() {
    }

    public DefinitionEntity(String clarity, String clarityUrl) {
        this.clarity = clarity;
        this.clarityUrl = clarityUrl;
    }
}
