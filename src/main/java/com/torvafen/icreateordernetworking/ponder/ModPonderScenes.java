/*
 * Builds Ponder tutorial scenes, each as a fixed timeline of scene commands. Every public scene
 * method wraps the given SceneBuilder through start, shows the floor with showBase, and usually
 * plays the courier animation. It then places three props along row z=2 at y=1 and alternates
 * reveal and explain for x=1, 2 and 3 before markAsFinished. The scene plays steps in the order
 * they are issued, and each idle call sets how long the next step waits. So moving or dropping an
 * idle call shifts the timing of everything after it.
 */
package com.torvafen.icreateordernetworking.ponder;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;

public final class ModPonderScenes {
    /**
     * The private constructor stops instances; every member is a static scene method or helper.
     */
    private ModPonderScenes() {
    }

    /**
     * Timeline worked through: base 5 ticks, courier 34, then reveals of 10, 12 and 14 ticks, each
     * followed by a 70-tick explanation. That totals 5+34+10+70+12+70+14+70 = 285 ticks. The other
     * three-prop scenes below follow the same timing.
     */
    public static void terminalLogger(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = start(builder, "terminal_logger_basics", "Tracking a delivery");
        showBase(scene, util);
        animateCourier(scene, util);
        // The props go into the scene world before reveal makes their positions visible. Each
        // block therefore already has its final state when it first appears.
        scene.world().setBlock(util.grid().at(1, 1, 2), Blocks.BARREL.defaultBlockState(), false);
        scene.world().setBlock(util.grid().at(2, 1, 2), Blocks.HOPPER.defaultBlockState(), false);
        scene.world().setBlock(util.grid().at(3, 1, 2), Blocks.CHEST.defaultBlockState(), false);
        // A pause of 1 gives 8+1*2 = 10 idle ticks; the later calls pass 2 and 3 for 12 and 14
        // ticks. Each text box then points at the top face of the block just revealed.
        reveal(scene, util, 1, 1, 2, 1, Direction.DOWN);
        explain(scene, util, "A Terminal Logger is the point to inspect when tracking delivery activity.", 1, 1, 2);
        reveal(scene, util, 2, 1, 2, 2, Direction.DOWN);
        explain(scene, util, "Follow the shipment through its recorded stages instead of guessing where it stopped.", 2, 1, 2);
        reveal(scene, util, 3, 1, 2, 3, Direction.DOWN);
        explain(scene, util, "Verify the destination receipt before treating a delivery as complete.", 3, 1, 2);
        scene.markAsFinished();
    }

    /**
     * Uses the same layout and timing as terminalLogger, with copper, bricks and gold as props.
     * The id passed to start is what identifies this scene.
     */
    public static void brassTerminalLogger(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = start(builder, "brass_terminal_logger", "The brass logger");
        showBase(scene, util);
        animateCourier(scene, util);
        scene.world().setBlock(util.grid().at(1, 1, 2), Blocks.COPPER_BLOCK.defaultBlockState(), false);
        scene.world().setBlock(util.grid().at(2, 1, 2), Blocks.BRICKS.defaultBlockState(), false);
        scene.world().setBlock(util.grid().at(3, 1, 2), Blocks.GOLD_BLOCK.defaultBlockState(), false);
        reveal(scene, util, 1, 1, 2, 1, Direction.DOWN);
        explain(scene, util, "Choose the logger variant that matches the component you are building with.", 1, 1, 2);
        reveal(scene, util, 2, 1, 2, 2, Direction.DOWN);
        explain(scene, util, "This brass-themed layout is illustrative; the blocks shown are not the actual logger.", 2, 1, 2);
        reveal(scene, util, 3, 1, 2, 3, Direction.DOWN);
        explain(scene, util, "Use the real block interface and its available options to configure your setup.", 3, 1, 2);
        scene.markAsFinished();
    }

    /**
     * Barrel, lectern and chest follow the same three-step reveal. Each explain targets the same
     * coordinates as the reveal just before it.
     */
    public static void orderTerminal(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = start(builder, "order_terminal", "From request to fulfilment");
        showBase(scene, util);
        animateCourier(scene, util);
        scene.world().setBlock(util.grid().at(1, 1, 2), Blocks.BARREL.defaultBlockState(), false);
        scene.world().setBlock(util.grid().at(2, 1, 2), Blocks.LECTERN.defaultBlockState(), false);
        scene.world().setBlock(util.grid().at(3, 1, 2), Blocks.CHEST.defaultBlockState(), false);
        reveal(scene, util, 1, 1, 2, 1, Direction.DOWN);
        explain(scene, util, "Start at the Order Terminal to create or inspect an order.", 1, 1, 2);
        reveal(scene, util, 2, 1, 2, 2, Direction.DOWN);
        explain(scene, util, "Claim an available order before working on it.", 2, 1, 2);
        reveal(scene, util, 3, 1, 2, 3, Direction.DOWN);
        explain(scene, util, "Fulfil the order and check its state; do not assume a request is delivered merely because it was claimed.", 3, 1, 2);
        scene.markAsFinished();
    }

    /**
     * Uses the shared layout, with redstone lamp, observer and comparator as the three props.
     */
    public static void networkStatistics(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = start(builder, "network_statistics", "Diagnosing network activity");
        showBase(scene, util);
        animateCourier(scene, util);
        scene.world().setBlock(util.grid().at(1, 1, 2), Blocks.REDSTONE_LAMP.defaultBlockState(), false);
        scene.world().setBlock(util.grid().at(2, 1, 2), Blocks.OBSERVER.defaultBlockState(), false);
        scene.world().setBlock(util.grid().at(3, 1, 2), Blocks.COMPARATOR.defaultBlockState(), false);
        reveal(scene, util, 1, 1, 2, 1, Direction.DOWN);
        explain(scene, util, "Begin by checking the network's reported activity.", 1, 1, 2);
        reveal(scene, util, 2, 1, 2, 2, Direction.DOWN);
        explain(scene, util, "Use the available status information to narrow down where a request stalled.", 2, 1, 2);
        reveal(scene, util, 3, 1, 2, 3, Direction.DOWN);
        explain(scene, util, "These redstone blocks are visual props, not live network sensors.", 3, 1, 2);
        scene.markAsFinished();
    }

    /**
     * Raw iron, iron and chest stand for input, processing and output. The text stays at the same
     * three positions as the other scenes.
     */
    public static void scrapper(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = start(builder, "scrapper_basics", "Scrapper input and output");
        showBase(scene, util);
        animateCourier(scene, util);
        scene.world().setBlock(util.grid().at(1, 1, 2), Blocks.RAW_IRON_BLOCK.defaultBlockState(), false);
        scene.world().setBlock(util.grid().at(2, 1, 2), Blocks.IRON_BLOCK.defaultBlockState(), false);
        scene.world().setBlock(util.grid().at(3, 1, 2), Blocks.CHEST.defaultBlockState(), false);
        reveal(scene, util, 1, 1, 2, 1, Direction.DOWN);
        explain(scene, util, "Check that an input is accepted by the Scrapper before processing.", 1, 1, 2);
        reveal(scene, util, 2, 1, 2, 2, Direction.DOWN);
        explain(scene, util, "The iron blocks are examples only; they do not represent a recipe.", 2, 1, 2);
        reveal(scene, util, 3, 1, 2, 3, Direction.DOWN);
        explain(scene, util, "Inspect the actual recipe data and block behavior for valid outputs.", 3, 1, 2);
        scene.markAsFinished();
    }

    /**
     * The cauldrons sit at the ends and the furnace in the middle, matching the order of the three
     * explanations.
     */
    public static void missileThruster(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = start(builder, "missile_thruster", "Fuel efficiency overview");
        showBase(scene, util);
        animateCourier(scene, util);
        scene.world().setBlock(util.grid().at(1, 1, 2), Blocks.WATER_CAULDRON.defaultBlockState(), false);
        scene.world().setBlock(util.grid().at(2, 1, 2), Blocks.FURNACE.defaultBlockState(), false);
        scene.world().setBlock(util.grid().at(3, 1, 2), Blocks.LAVA_CAULDRON.defaultBlockState(), false);
        reveal(scene, util, 1, 1, 2, 1, Direction.DOWN);
        explain(scene, util, "Water is the lower-efficiency fuel option in the current range helper.", 1, 1, 2);
        reveal(scene, util, 2, 1, 2, 2, Direction.DOWN);
        explain(scene, util, "The thruster block is shown as a reference point, not a working engine assembly.", 2, 1, 2);
        reveal(scene, util, 3, 1, 2, 3, Direction.DOWN);
        explain(scene, util, "The current helper gives water half the range efficiency of lava; full launch integration is not implemented yet.", 3, 1, 2);
        scene.markAsFinished();
    }

    /**
     * Sign, banner and chest fill the three slots. The timing matches terminalLogger.
     */
    public static void missileTag(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = start(builder, "missile_tag", "Missile identity data");
        showBase(scene, util);
        animateCourier(scene, util);
        scene.world().setBlock(util.grid().at(1, 1, 2), Blocks.OAK_SIGN.defaultBlockState(), false);
        scene.world().setBlock(util.grid().at(2, 1, 2), Blocks.WHITE_BANNER.defaultBlockState(), false);
        scene.world().setBlock(util.grid().at(3, 1, 2), Blocks.CHEST.defaultBlockState(), false);
        reveal(scene, util, 1, 1, 2, 1, Direction.DOWN);
        explain(scene, util, "A Missile Tag can store an identifier for a tagged assembly.", 1, 1, 2);
        reveal(scene, util, 2, 1, 2, 2, Direction.DOWN);
        explain(scene, util, "Its data also includes a team name and banner data.", 2, 1, 2);
        reveal(scene, util, 3, 1, 2, 3, Direction.DOWN);
        explain(scene, util, "The sign and banner are props; impact integration and an in-world banner renderer remain future work.", 3, 1, 2);
        scene.markAsFinished();
    }

    /**
     * Rail, chest and iron block fill the three slots, one for each explanation step.
     */
    public static void transportAdapters(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = start(builder, "transport_adapters", "Transport integration overview");
        showBase(scene, util);
        animateCourier(scene, util);
        scene.world().setBlock(util.grid().at(1, 1, 2), Blocks.RAIL.defaultBlockState(), false);
        scene.world().setBlock(util.grid().at(2, 1, 2), Blocks.CHEST.defaultBlockState(), false);
        scene.world().setBlock(util.grid().at(3, 1, 2), Blocks.IRON_BLOCK.defaultBlockState(), false);
        reveal(scene, util, 1, 1, 2, 1, Direction.DOWN);
        explain(scene, util, "Create trains are a planned route for moving shipments between locations.", 1, 1, 2);
        reveal(scene, util, 2, 1, 2, 2, Direction.DOWN);
        explain(scene, util, "Portable Storage Interfaces are the intended train transfer integration point.", 2, 1, 2);
        reveal(scene, util, 3, 1, 2, 3, Direction.DOWN);
        explain(scene, util, "Aeronautics Docking Connectors are the intended airship integration point; these adapters are not yet a complete wired workflow.", 3, 1, 2);
        scene.markAsFinished();
    }

    /**
     * Skips animateCourier and builds an animation from independent sections instead. This makes
     * it 34 ticks shorter than the other scenes before its first reveal.
     */
    public static void orbitalMissile(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = start(builder, "orbital_missile", "Orbital assembly overview");
        showBase(scene, util);
        scene.world().setBlock(util.grid().at(1, 1, 2), Blocks.IRON_BLOCK.defaultBlockState(), false);
        scene.world().setBlock(util.grid().at(3, 1, 2), Blocks.FURNACE.defaultBlockState(), false);
        // The anvil sits at y=3, above the y=1 row, so that it can be lowered later.
        scene.world().setBlock(util.grid().at(2, 3, 2), Blocks.ANVIL.defaultBlockState(), false);
        // Only the iron block is revealed by position. The furnace and anvil appear later through
        // their own movable sections.
        reveal(scene, util, 1, 1, 2, 1, Direction.DOWN);
        explain(scene, util, "The planned assembly is inverted, with its anchor at Y=250 or higher.", 1, 1, 2);
        // An independent section can be moved on its own without moving the rest of the shown
        // world.
        ElementLink<WorldSectionElement> engineSection = scene.world().showIndependentSection(util.select().position(3, 1, 2), Direction.DOWN);
        scene.idle(8);
        // The offset (-1,1,0) carries the furnace from (3,1,2) to (2,2,2), the point the next text
        // targets. The move takes 12 ticks, and the 14-tick idle lets it end before the text
        // appears.
        scene.world().moveSection(engineSection, util.vector().of(-1, 1, 0), 12);
        scene.idle(14);
        explain(scene, util, "The engine component slides into the central assembly position.", 2, 2, 2);
        ElementLink<WorldSectionElement> finalSection = scene.world().showIndependentSection(util.select().position(2, 3, 2), Direction.DOWN);
        scene.idle(8);
        // Moving down by one takes the anvil from (2,3,2) to y=2 at the same x and z as the text
        // target.
        scene.world().moveSection(finalSection, util.vector().of(0, -1, 0), 12);
        scene.idle(14);
        explain(scene, util, "The final component settles into place. This is a visual assembly animation; live launch, descent physics, and impact integration remain future work.", 2, 2, 2);
        scene.markAsFinished();
    }

    /**
     * Adds a redstone block at (0,2,0) as the moving courier. It plays for 4+30 = 34 ticks per
     * scene.
     */
    private static void animateCourier(CreateSceneBuilder scene, SceneBuildingUtil util) {
        scene.world().setBlock(util.grid().at(0, 2, 0), Blocks.REDSTONE_BLOCK.defaultBlockState(), false);
        ElementLink<WorldSectionElement> courierSection = scene.world().showIndependentSection(util.select().position(0, 2, 0), Direction.DOWN);
        scene.idle(4);
        // Moving by 4 along x takes the courier from x=0 to x=4, the last column of the 5-wide
        // plate. The move runs for 28 ticks, and the 30-tick idle leaves 2 spare ticks after it
        // ends.
        scene.world().moveSection(courierSection, util.vector().of(4.0, 0.0, 0.0), 28);
        scene.idle(30);
    }

    /**
     * Creates the CreateSceneBuilder that every scene method uses for the rest of its commands. It
     * sets the scene id and title shown to the player, then returns the builder.
     */
    private static CreateSceneBuilder start(SceneBuilder builder, String id, String title) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title(id, title);
        // A plate of size 5 at origin 0,0 covers x and z from 0 to 4, which holds every coordinate
        // the scenes use.
        scene.configureBasePlate(0, 0, 5);
        return scene;
    }

    /**
     * Shows layer 0, the floor, entering from above, then waits 5 ticks before the first prop or
     * courier step.
     */
    private static void showBase(CreateSceneBuilder scene, SceneBuildingUtil util) {
        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(5);
    }

    /**
     * The pause argument only stretches the wait after the block appears. Larger values give the
     * camera more time before the text step.
     */
    private static void reveal(CreateSceneBuilder scene, SceneBuildingUtil util, int x, int y, int z, int pause, Direction direction) {
        scene.world().showSection(util.select().position(x, y, z), direction);
        scene.idle(8 + pause * 2);
    }

    /**
     * The text is placed near the top face of block (x,y,z).
     */
    private static void explain(CreateSceneBuilder scene, SceneBuildingUtil util, String message, int x, int y, int z) {
        scene.overlay()
                .showText(65)
                .text(message)
                .placeNearTarget()
                .pointAt(util.vector().topOf(x, y, z));
        // The 70-tick idle outlasts the 65-tick text, so each box closes 5 ticks before the next
        // reveal begins. This keeps two boxes from overlapping.
        scene.idle(70);
    }
}
