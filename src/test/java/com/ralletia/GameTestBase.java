package com.ralletia;

import com.ralletia.block.entity.RalleTiaBlockEntity;
import com.ralletia.screen.RalleTiaScreen;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.BeforeEach;

/**
 * Boots the mod once through the stand-in's own boot and gives each test a fresh world: a Smart
 * Crafter at 2 0 0 with a crafting table on its east side, the player standing near the origin.
 */
abstract class GameTestBase {
    static final BlockPos CRAFTER = new BlockPos(2, 0, 0);
    static final BlockPos TABLE = new BlockPos(3, 0, 0);
    /** West of the crafter: the "left" side. */
    static final BlockPos WEST = new BlockPos(1, 0, 0);
    /** Above the crafter: the "top" side. */
    static final BlockPos TOP = new BlockPos(2, 1, 0);
    /** The crafter screen's origin on the 640x360 GUI with no side panel open. */
    static final int REL_X = 232;
    static final int REL_Y = 55;

    static Minecraft mc;
    IntegratedServer server;

    @BeforeEach
    void newWorld() throws Exception {
        if (mc == null) mc = new Minecraft(Files.createTempDirectory("ralletia").toFile());
        mc.setScreen(null);
        server = new IntegratedServer(mc);
        server.place(CRAFTER, ModBlocks.SMART_CRAFTER.get());
        server.place(TABLE, Blocks.CRAFTING_TABLE);
    }

    RalleTiaBlockEntity crafter() {
        return (RalleTiaBlockEntity) server.serverLevel.getBlockEntity(CRAFTER);
    }

    RalleTiaBlockEntity clientCrafter() {
        return (RalleTiaBlockEntity) server.clientLevel.getBlockEntity(CRAFTER);
    }

    ChestBlockEntity chest(BlockPos pos) {
        server.place(pos, Blocks.CHEST);
        return (ChestBlockEntity) server.serverLevel.getBlockEntity(pos);
    }

    void place(BlockPos pos, Block block) {
        server.place(pos, block);
    }

    void give(ItemLike item, int count) {
        server.player.getInventory().add(new ItemStack(item, count));
    }

    int count(Item item) {
        int n = 0;
        for (ItemStack s : server.player.getInventory().items) if (s.is(item)) n += s.getCount();
        return n;
    }

    static int count(net.minecraft.world.Container c, Item item) {
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) if (c.getItem(i).is(item)) n += c.getItem(i).getCount();
        return n;
    }

    RalleTiaScreen open() {
        server.use(CRAFTER);
        return (RalleTiaScreen) mc.screen;
    }

    /** A frame first, as the game draws between inputs (the screen sets its buttons' state there). */
    void click(double x, double y) {
        mc.renderFrame();
        mc.click(x, y, 0, false);
    }

    /** Focuses the search box at its right end, clears it and types the query. */
    void search(String query) {
        click(REL_X + 168, REL_Y + 12);
        for (int i = 0; i < 20; i++) mc.key(259, false);
        mc.type(query);
    }

    /** Clicks the n-th visible search result row. */
    void clickRow(int n) {
        click(REL_X + 60, REL_Y + 30 + n * 18);
    }

    void craftButton() {
        click(REL_X + 20, REL_Y + 40);
    }

    /** Opens the crafter and picks the first result for the query. */
    RalleTiaScreen select(String query) {
        RalleTiaScreen screen = open();
        search(query);
        clickRow(0);
        return screen;
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    /** What the game printed (chat, sounds, particles) while the action ran. */
    static String output(Runnable action) {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            action.run();
        } finally {
            System.setOut(old);
        }
        return bytes.toString();
    }
}
