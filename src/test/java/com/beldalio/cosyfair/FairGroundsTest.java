/*
 * Tests prize games, food stalls, plushies, two-block props, protection from damage while riding
 * and the creative tab, all through host commands. The ring toss helper builds one game and hands
 * out tickets. The world's random seed is set before a play so that it wins or misses in a fixed
 * way. Cooldowns are cleared through a static call on PrizeGameBlock before every test, because a
 * fresh host does not clear them.
 */
package com.beldalio.cosyfair;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FairGroundsTest extends HostTest {

    @BeforeEach
    void freshCooldowns() {
        PrizeGameBlock.resetCooldowns();
    }

    private int count(Item item) {
        return host.player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(s -> s.getCount()).sum();
    }

    private void ringToss() {
        // The game stands on (0,0,3) and fills (0,1,3) and (0,2,3).
        run("give cosyfair:ring_toss", "place 0 0 3 up", "give cosyfair:fair_ticket 3");
    }

    @Test
    void ringTossSpendsATicketAndWinsOrMissesByTheRoll() {
        ringToss();
        // Clicked with popcorn in hand, the game asks for a ticket and spends nothing.
        assertTrue(run("give cosyfair:popcorn", "use 0 1 3 north").contains("message: Use a Fair Ticket to play"));
        // Raises the tickets to 4, so one paid play leaves 3.
        run("give cosyfair:fair_ticket");

        host.level.getRandom().setSeed(0);
        // A click on the upper half plays the same game, yet the sound still comes from the centre
        // of the lower half.
        String out = run("use 0 2 3 north");
        assertTrue(out.contains("message: You won a Lucky Duck Plushie!"), out);
        assertTrue(out.contains("sound cosyfair:prize.win at (0.50, 1.50, 3.50)"), out);
        assertTrue(out.contains("particles"), out);
        assertEquals(1, count(CosyFair.DUCK_PLUSHIE.asItem()));
        assertEquals(3, count(CosyFair.FAIR_TICKET));

        out = run("use 0 1 3 north");
        // While the cooldown runs, the game refuses to play and keeps the ticket.
        assertTrue(out.contains("message: Wait 30 more seconds to play again"), out);
        assertEquals(3, count(CosyFair.FAIR_TICKET));

        host.level.getRandom().setSeed(2);
        // 600 ticks are 30 seconds at 20 ticks a second, so the cooldown has ended before the
        // miss.
        out = run("tick 600", "use 0 1 3 north");
        assertTrue(out.contains("message: Missed! Try again in 30 seconds") && out.contains("sound cosyfair:prize.miss"), out);
        assertEquals(2, count(CosyFair.FAIR_TICKET));
        assertEquals(1, count(CosyFair.DUCK_PLUSHIE.asItem()));
    }

    @Test
    void cooldownRoundsUpToWholeSecondsAndEnds() {
        ringToss();
        // A play at tick 1000 with a 600-tick cooldown ends the cooldown at 1600.
        host.level.setGameTime(1000);
        run("use 0 1 3 north");
        assertEquals(30, PrizeGameBlock.secondsLeft(host.level, host.player));
        host.level.setGameTime(1001);
        // Remaining ticks round up to whole seconds: 599 ticks give 30, and both 20 ticks and 1
        // tick give 1.
        assertEquals(30, PrizeGameBlock.secondsLeft(host.level, host.player));
        host.level.setGameTime(1580);
        assertEquals(1, PrizeGameBlock.secondsLeft(host.level, host.player));
        host.level.setGameTime(1599);
        assertEquals(1, PrizeGameBlock.secondsLeft(host.level, host.player));
        host.level.setGameTime(1600);
        assertEquals(0, PrizeGameBlock.secondsLeft(host.level, host.player));
    }

    @Test
    void tallBlockStandsInTwoHalvesAndFallsTogether() {
        BlockPos lower = new BlockPos(0, 1, 3), upper = lower.above();
        // Stone at (0,2,6) fills the space the upper half needs, so placing there fails and
        // (0,1,6) stays empty.
        run("setblock 0 2 6 minecraft:stone", "give cosyfair:ring_toss 2", "place 0 0 6 up");
        assertTrue(host.level.getBlockState(new BlockPos(0, 1, 6)).isAir());

        run("place 0 0 3 up");
        assertFalse(host.level.getBlockState(lower).getValue(TallBlock.UPPER));
        assertTrue(host.level.getBlockState(upper).getValue(TallBlock.UPPER));
        // Two items were given and only the second placement used one.
        assertEquals(1, count(CosyFair.RING_TOSS.asItem()));
        // Breaking either half removes the other half as well.
        run("break 0 2 3");
        assertTrue(host.level.getBlockState(lower).isAir());
        run("place 0 0 3 up", "break 0 1 3");
        assertTrue(host.level.getBlockState(upper).isAir());
    }

    @Test
    void boothStallsAndPlushiesAnswerAClick() {
        String[] stalls = {"ticket_booth", "popcorn_stall", "candy_floss_stall", "hot_dog_cart", "lemonade_cart", "unicorn_plushie"};
        for (int i = 0; i < stalls.length; i++) run("setblock " + i + " 1 2 cosyfair:" + stalls[i]);
        String out = run("use 0 1 2 up");
        // The ticket booth plays its punch sound and not the stall sound.
        assertTrue(out.contains("sound cosyfair:ticket.punch") && !out.contains("stall.pop"), out);
        for (int i = 1; i < 5; i++) assertTrue(run("use " + i + " 1 2 up").contains("sound cosyfair:stall.pop"));
        assertTrue(run("use 5 1 2 up").contains("sound cosyfair:plushie.squeak"));
        // Each booth and cart handed over exactly one of its item.
        for (Item item : List.of(CosyFair.FAIR_TICKET, CosyFair.POPCORN, CosyFair.CANDY_FLOSS, CosyFair.HOT_DOG, CosyFair.PINK_LEMONADE))
            assertEquals(1, count(item), item.toString());

        // Selects the inventory slot holding the lemonade so that eat uses it.
        host.player.getInventory().selected = host.player.getInventory().items.indexOf(
                host.player.getInventory().items.stream().filter(s -> s.is(CosyFair.PINK_LEMONADE)).findFirst().orElseThrow());
        assertTrue(run("eat").contains("drank Pink Lemonade"));
        assertEquals(0, count(CosyFair.PINK_LEMONADE));
        assertEquals(1, count(BuiltInRegistries.ITEM.getValue(net.minecraft.resources.Identifier.parse("minecraft:glass_bottle"))));
    }

    @Test
    void rideHazardsAreCancelledOnlyWhileRiding() {
        run("give cosyfair:carousel", "place 0 0 0 up look north", "tick 2");
        // The carousel stands north of its box, so the search covers z from -12 to 0.
        RideEntity ride = host.level.getEntitiesOfClass(RideEntity.class, new net.minecraft.world.phys.AABB(-9, 0, -12, 9, 9, 0)).getFirst();
        run("interact " + ride.getPassengers().getFirst().getId());
        for (String kind : List.of("in_wall", "fall", "fly_into_wall", "cramming"))
            assertTrue(run("damage " + kind + " 2").contains("damage cancelled"), kind);
        // Other damage still applies: 2 points take health from 20 to 18.
        assertTrue(run("damage generic 2").contains("health 20.0 -> 18.0"));
        assertTrue(run("dismount", "damage fall 2").contains("health 18.0 -> 16.0"));
        assertFalse(CosyFair.isOnARide(ride));
    }

    @Test
    void creativeTabListsEveryFairItemInOrder() {
        String out = run("tab");
        // Entries are the lines indented by four spaces, which leaves out the header line.
        List<String> lines = out.lines().filter(l -> l.startsWith("    ")).map(String::trim).toList();
        assertTrue(out.contains("CosyFair (icon cosyfair:carousel)"), out);
        assertEquals(CosyFair.TAB.size(), lines.size());
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(lines.get(i).startsWith(BuiltInRegistries.ITEM.getKey(CosyFair.TAB.get(i)) + " "), lines.get(i));
            // Entries show translated names rather than keys that contain ".cosyfair.".
            assertFalse(lines.get(i).contains(".cosyfair."), lines.get(i));
        }
        for (Block prize : CosyFair.PRIZES) assertTrue(CosyFair.TAB.contains(prize.asItem()));
    }
}
