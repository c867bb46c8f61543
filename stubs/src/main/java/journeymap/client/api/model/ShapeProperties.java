// Stand-in for JourneyMap's ShapeProperties: stroke and fill of a shape.
package journeymap.client.api.model;

/**
 * Only prints its values: a red stroke of width 2 and opacity 1 with nothing else set gives
 * #ff0000 x2.0 1.00 fill #000000 0.00.
 */
public class ShapeProperties {
    private float strokeWidth;
    private int strokeColor;
    private float strokeOpacity;
    private int fillColor;
    private float fillOpacity;

    public ShapeProperties setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public ShapeProperties setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public ShapeProperties setStrokeOpacity(float strokeOpacity) {
        this.strokeOpacity = strokeOpacity;
        return this;
    }

    public ShapeProperties setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public ShapeProperties setFillOpacity(float fillOpacity) {
        this.fillOpacity = fillOpacity;
        return this;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "#%06x x%.1f %.2f fill #%06x %.2f", strokeColor, strokeWidth, strokeOpacity, fillColor, fillOpacity);
    }
}
