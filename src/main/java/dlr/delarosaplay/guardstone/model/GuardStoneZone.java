package dlr.delarosaplay.guardstone.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * Datenklasse für eine einzelne GuardStoneZone.
 *
 * Enthält:
 * <ul>
 *   <li>Position (BlockPos des GuardStone-Blocks)</li>
 *   <li>Eigentümer (UUID des Spielers)</li>
 *   <li>Zonenradius, Höhe und Tiefe</li>
 *   <li>Liste vertrauter Spieler (Trusted Players)</li>
 *   <li>Einzelne Schutzschalter (z. B. ob Blockzerstörung verhindert wird)</li>
 * </ul>
 */
public class GuardStoneZone {

    // Unveränderbar nach Konstruktion
    private final BlockPos center;

    // UUID des Besitzers
    private final UUID owner;

    // Radius um den Block herum, in dem die Zone gilt (XZ)
    private int radius;

    // Höhe über dem Block
    private int height;

    // Tiefe unter dem Block
    private int depth;

    // Vertraute Spieler
    private final Set<UUID> trustedPlayers = new HashSet<>();

    /**
     * All protections start enabled for a new zone, and each has its own setter below.
     */
    private boolean protectBlockPlace = true;
    private boolean protectBlockBreak = true;

    private boolean protectExplosions = true;
    private boolean protectPistons = true;
    private boolean protectContainers = true;

    // Item Frames sind technisch gesehen Entities
    private boolean protectItemFrames = true;
    private boolean protectCrops = true; // field for crop protection

    /*
     * -------------------------------
     * CONSTRUCTOR
     * -------------------------------
     */

    public GuardStoneZone(BlockPos center, UUID owner, int radius, int height, int depth) {
        // Stored as an immutable copy so that a mutable BlockPos passed in cannot move the zone
        // afterwards.
        this.center = center.immutable();
        this.owner = owner;
        // Negative sizes are clamped to 0. With radius, height and depth all 0, the zone is just
        // the center block.
        this.radius = Math.max(0, radius);
        this.height = Math.max(0, height);
        this.depth = Math.max(0, depth);
    }

    /*
     * -------------------------------
     * GEOMETRIEFUNKTIONEN
     * -------------------------------
     */

    /** Prüft, ob die Position innerhalb der Zone liegt. */
    public boolean contains(BlockPos pos) {
        if (pos == null)
            return false;

        // X and Z use absolute distance. Y keeps its sign because the box reaches height blocks up
        // and depth blocks down.
        int dx = Math.abs(pos.getX() - center.getX());
        int dy = pos.getY() - center.getY();
        int dz = Math.abs(pos.getZ() - center.getZ());

        // All bounds are inclusive. Example: center y=64 with height 10 and depth 5 covers y 59 to
        // 74, and radius 3 covers 7 blocks along X and Z.
        return dx <= radius && dy >= -depth && dy <= height && dz <= radius;
    }

    /** Überschneidungsprüfung, betrachtet nur den Abstand in XZ und die Radien. */
    public boolean overlaps(BlockPos otherCenter, int otherRadius) {
        if (otherCenter == null)
            return false;

        // Uses the larger XZ offset because both zones are squares, and Y is ignored. Example:
        // with radii 5 and 5, centers 10 apart share the border column and count as overlapping,
        // but centers 11 apart do not.
        double dx = otherCenter.getX() - center.getX();
        double dz = otherCenter.getZ() - center.getZ();
        // Zones are squares in XZ that include their border blocks
        double distance = Math.max(Math.abs(dx), Math.abs(dz));

        return distance <= (radius + otherRadius);
    }

    /** Prüft, ob sich die Quader beider Zonen (Radius, Höhe, Tiefe) überschneiden. */
    public boolean intersects(BlockPos otherCenter, int otherRadius, int otherHeight, int otherDepth) {
        if (otherCenter == null)
            return false;

        // Both boxes are built the same way contains builds its bounds. The other zone's sizes are
        // used as given, without clamping.
        int minX1 = center.getX() - radius;
        int maxX1 = center.getX() + radius;
        int minZ1 = center.getZ() - radius;
        int maxZ1 = center.getZ() + radius;
        int minY1 = center.getY() - depth;
        int maxY1 = center.getY() + height;

        int minX2 = otherCenter.getX() - otherRadius;
        int maxX2 = otherCenter.getX() + otherRadius;
        int minZ2 = otherCenter.getZ() - otherRadius;
        int maxZ2 = otherCenter.getZ() + otherRadius;
        int minY2 = otherCenter.getY() - otherDepth;
        int maxY2 = otherCenter.getY() + otherHeight;

        // Bounds are inclusive, as in contains
        boolean xOverlap = (maxX1 >= minX2) && (maxX2 >= minX1);
        boolean zOverlap = (maxZ1 >= minZ2) && (maxZ2 >= minZ1);
        boolean yOverlap = (maxY1 >= minY2) && (maxY2 >= minY1);

        return xOverlap && zOverlap && yOverlap;
    }

    /*
     * -------------------------------
     * GETTER / SETTER
     * -------------------------------
     */

    public BlockPos getCenter() {
        return center;
    }

    public UUID getOwner() {
        return owner;
    }

    public int getRadius() {
        return radius;
    }

    public int getHeight() {
        return height;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * The setters clamp like the constructor, so sizes are never negative.
     */
    public void setRadius(int radius) {
        this.radius = Math.max(0, radius);
    }

    public void setHeight(int height) {
        this.height = Math.max(0, height);
    }

    public void setDepth(int depth) {
        this.depth = Math.max(0, depth);
    }

    /*
     * -------------------------------
     * TRUSTED PLAYERS
     * -------------------------------
     */

    /** Prüft, ob ein Spieler Vertrauter ist (owner zählt automatisch). */
    public boolean isTrusted(UUID playerId) {
        if (playerId == null)
            return false;

        // The owner is trusted without being in the set.
        if (playerId.equals(owner))
            return true;

        return trustedPlayers.contains(playerId);
    }

    /** Fügt einen Trusted hinzu. */
    public void addTrusted(UUID playerId) {
        // The owner is never added, so the trusted set holds only other players.
        if (playerId == null || playerId.equals(owner))
            return;

        trustedPlayers.add(playerId);
    }

    /** Entfernt Trusted eines Spielers. */
    public void removeTrusted(UUID playerId) {
        if (playerId == null)
            return;

        trustedPlayers.remove(playerId);
    }

    /*
     * -------------------------------
     * SCHUTZOPTIONEN
     * -------------------------------
     */

    public boolean isProtectBlockPlace() {
        return protectBlockPlace;
    }

    public void setProtectBlockPlace(boolean protectBlockPlace) {
        this.protectBlockPlace = protectBlockPlace;
    }

    public boolean isProtectBlockBreak() {
        return protectBlockBreak;
    }

    public void setProtectBlockBreak(boolean protectBlockBreak) {
        this.protectBlockBreak = protectBlockBreak;
    }

    public boolean isProtectExplosions() {
        return protectExplosions;
    }

    public void setProtectExplosions(boolean protectExplosions) {
        this.protectExplosions = protectExplosions;
    }

    public boolean isProtectPistons() {
        return protectPistons;
    }

    public void setProtectPistons(boolean protectPistons) {
        this.protectPistons = protectPistons;
    }

    public boolean isProtectContainers() {
        return protectContainers;
    }

    public void setProtectContainers(boolean protectContainers) {
        this.protectContainers = protectContainers;
    }

    public boolean isProtectItemFrames() {
        return protectItemFrames;
    }

    public void setProtectItemFrames(boolean protectItemFrames) {
        this.protectItemFrames = protectItemFrames;
    }

    public boolean isProtectCrops() {
        return protectCrops;
    }

    public void setProtectCrops(boolean protectCrops) {
        this.protectCrops = protectCrops;
    }

    /** Zugriffsfunktion auf Trusted-Set (nur lesbar). */
    public Set<UUID> getTrustedPlayers() {
        // Callers get a read-only view that reflects later changes to the set.
        return Collections.unmodifiableSet(trustedPlayers);
    }
}
