// Stand-in for JourneyMap's PolygonOverlay: a labelled, coloured polygon on the map of one dimension.
package journeymap.client.api.display;

import journeymap.client.api.model.MapPolygon;
import journeymap.client.api.model.ShapeProperties;
import journeymap.client.api.model.TextProperties;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Holds the values JourneyMap would draw but only prints them: toString gives the display id,
 * quoted label, corner points, stroke, text and quoted group, with null for anything never set.
 */
public class PolygonOverlay {
    private final String modId;
    private final String displayId;
    private final ResourceKey<Level> dimension;
    private final ShapeProperties shapeProperties;
    private final MapPolygon outerArea;
    private String overlayGroupName;
    private String label;
    private TextProperties textProperties;

    public PolygonOverlay(String modId, String displayId, ResourceKey<Level> dimension, ShapeProperties shapeProperties, MapPolygon outerArea) {
        this.modId = modId;
        this.displayId = displayId;
        this.dimension = dimension;
        this.shapeProperties = shapeProperties;
        this.outerArea = outerArea;
    }

    public String getModId() { return modId; }

    public String getDisplayId() { return displayId; }

    public ResourceKey<Level> getDimension() { return dimension; }

    public PolygonOverlay setOverlayGroupName(String overlayGroupName) {
        this.overlayGroupName = overlayGroupName;
        return this;
    }

    public PolygonOverlay setLabel(String label) {
        this.label = label;
        return this;
    }

    public PolygonOverlay setTextProperties(TextProperties textProperties) {
        this.textProperties = textProperties;
        return this;
    }

    @Override
    public String toString() {
        return displayId + " \"" + label + "\" " + outerArea + " stroke " + shapeProperties + " text " + textProperties
                + " group \"" + overlayGroupName + "\"";
    }
}
