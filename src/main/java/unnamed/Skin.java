/*
 * Maps each skin to the CSS class name returned by getCssClassname.
 */
package unnamed;

public enum Skin {

    SEVEN("jw-skin-seven"),
    SIX("jw-skin-six"),
    FIVE("jw-skin-five"),
    GLOW("jw-skin-glow"),
    BEELDEN("jw-skin-beelden"),
    VAPOR("jw-skin-vapor"),
    BEKLE("jw-skin-bekle"),
    ROUNDSTER("jw-skin-roundster"),
    STORMTROOPER("jw-skin-stormtrooper");

    private final String cssClass;

    Skin(String cssClass) {
        this.cssClass = cssClass;
    }

    public final String getCssClassname() {
        return cssClass;
    }

}
