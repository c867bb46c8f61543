// Stand-in for JourneyMap's DisplayType: the kinds of overlay a mod shows.
package journeymap.client.api.display;

public enum DisplayType {
    Polygon
}
