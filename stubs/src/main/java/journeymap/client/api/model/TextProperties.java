// Stand-in for JourneyMap's TextProperties: how an overlay's label is drawn.
package journeymap.client.api.model;

/**
 * Only prints its values: white text at opacity 1 on black at 0.5, minimum zoom 2, with shadow
 * gives #ffffff 1.00 on #000000 0.50 zoom>=2 shadow.
 */
public class TextProperties {
    private int backgroundColor;
    private float backgroundOpacity;
    private int color;
    private float opacity;
    private int minZoom;
    private boolean fontShadow;

    public TextProperties setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public TextProperties setBackgroundOpacity(float backgroundOpacity) {
        this.backgroundOpacity = backgroundOpacity;
        return this;
    }

    public TextProperties setColor(int color) {
        this.color = color;
        return this;
    }

    public TextProperties setOpacity(float opacity) {
        this.opacity = opacity;
        return this;
    }

    public TextProperties setMinZoom(int minZoom) {
        this.minZoom = minZoom;
        return this;
    }

    public TextProperties setFontShadow(boolean fontShadow) {
        this.fontShadow = fontShadow;
        return this;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "#%06x %.2f on #%06x %.2f zoom>=%d%s", color, opacity, backgroundColor,
                backgroundOpacity, minZoom, fontShadow ? " shadow" : "");
    }
}
