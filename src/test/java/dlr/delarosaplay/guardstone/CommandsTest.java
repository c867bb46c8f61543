/*
 * Checks the /guardstone commands through console lines. It covers info, about and list for
 * players and for the console, trust and untrust by a zone's owner, the op-only give, and the op
 * switch that turns map overlays off and on for every client. Lines with no player name in front
 * are run by the server console.
 */
package dlr.delarosaplay.guardstone;

import java.util.List;

import org.junit.jupiter.api.Test;

class CommandsTest extends GameTest {

    @Test
    void infoAboutAndListAnswerInGameAndTheConsoleIsToldTheyAreForPlayers() {
        run("join Alice", "Alice place 0 64 0 guardstone:guardstone_block");
        // Teleporting to 100 64 100 leaves the radius-16 zone around the origin, so info then
        // finds no zone. The console gets the in-game-only refusal, in two wordings, for info and
        // list, but about still answers it.
        List<String> out = run("Alice /guardstone info", "Alice /guardstone about", "Alice /guardstone list", "Alice tp 100 64 100",
                "Alice /guardstone info", "/guardstone info", "/guardstone list", "/guardstone about");
        assertShown(out, "[Alice] - Zone at 0 64 0 (radius 16, height 16, depth 16)", "[Alice] You are the owner of this zone.",
                "[Alice] GuardStone by DeLaRosaPlay: place a GuardStone to protect the zone around it.",
                "[Alice] Your GuardStone zones (1):", "[Alice] There is no GuardStone zone here.",
                "[server] This command can only be used in game.", "[server] Este comando solo puede usarse en juego.",
                "[server] GuardStone by DeLaRosaPlay: place a GuardStone to protect the zone around it.");
    }

    @Test
    void trustAndUntrustChangeTheGuestsOfTheZoneForItsOwner() {
        run("join Alice", "join Bob", "join Carl", "Alice place 0 64 0 guardstone:guardstone_block");
        // Trust and untrust from a non-owner are both refused. Untrusting a player who is no
        // longer a guest, trusting oneself, and naming a player who is not online each get their
        // own message. The last one comes from argument parsing, before the command runs.
        List<String> out = run("Bob /guardstone trust Carl", "Alice /guardstone trust Bob", "Bob place 1 64 1 minecraft:stone",
                "Bob /guardstone untrust Carl", "Alice /guardstone untrust Bob", "Bob place 2 64 2 minecraft:stone",
                "Alice /guardstone untrust Bob", "Alice /guardstone trust Alice", "Alice /guardstone trust Nobody");
        assertShown(out, "[Bob] Only the owner can trust players in this zone.", "[Alice] Bob is now trusted in this zone.",
                "[server] placed minecraft:stone at 1 64 1", "[Bob] Only the owner can untrust players in this zone.",
                "[Alice] Bob is no longer trusted in this zone.", "[Bob] You cannot build in this zone.",
                "[Alice] That player is not trusted in this zone.", "[Alice] You are the owner of this zone.", "[Alice] No player was found");
    }

    @Test
    void giveHandsStonesToAPlayerForOpsOnly() {
        run("join Op op", "join Bob");
        // Give from the op (3) and from the console, whose count defaults to 1, adds up to 4
        // stones in the inventory. A non-op never sees give, and a count of 0 fails the argument's
        // lower bound of 1.
        List<String> out = run("Op /guardstone give Bob 3", "Bob /guardstone give Bob", "/guardstone give Bob", "inv Bob",
                "Op /guardstone give Bob 0");
        assertShown(out, "[Op] Gave 3 GuardStone(s) to Bob.", "[Bob] Unknown or incomplete command, see below for error",
                "[server] Gave 1 GuardStone(s) to Bob.", "[server] inv Bob: 4 guardstone:guardstone_block",
                "[Op] Integer must not be less than 1, found 0");
    }

    @Test
    void journeymapOffEmptiesEveryClientsZonesAndOnSendsThemAgain() {
        run("join Alice op", "join Bob", "Alice place 0 64 0 guardstone:guardstone_block");
        // Turning overlays off sends every client the switch packet and a zone sync, after which
        // the map shows nothing. A stone placed while off sends no zone delta.
        List<String> out = run("Alice /guardstone journeymap off", "map", "Alice place 100 64 0 guardstone:guardstone_block");
        assertShown(out, "[Alice] JourneyMap overlays: OFF", "[Bob] packet guardstone:set_journeymap_overlays",
                "[Bob] packet guardstone:sync_zones", "[client] map of minecraft:overworld: 0 overlays");
        assertNotShown(out, "[Bob] packet guardstone:zone_delta");
        // A non-op can't use the switch. Once an op turns it on, both zones, including the one
        // placed while off, are shown again.
        out = run("Bob /guardstone journeymap on", "Alice /guardstone journeymap on", "map");
        assertShown(out, "[Bob] Unknown or incomplete command, see below for error", "[client] map of minecraft:overworld: 2 overlays");
    }
}
