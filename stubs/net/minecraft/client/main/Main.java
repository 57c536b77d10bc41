// Stand-in client: boots the mod in the stand-in game and plays commands from standard input (see README).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

/**
 * Unlike the game's Main, which parses launch options and runs the client window, this stub takes
 * an optional game directory (run by default). It replays one command per input line against a
 * local client and IntegratedServer, echoing each command and printing any exception, then exits
 * with status 0 at the end of input.
 */
public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        File gameDir = new File(args.length > 0 ? args[0] : "run");
        gameDir.mkdirs();
        Minecraft minecraft = new Minecraft(gameDir);
        IntegratedServer server = new IntegratedServer(minecraft);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            int hash = line.indexOf('#');
            // '#' starts a comment, but "type #..." types it (a tag search).
            String cmd = line.strip().startsWith("type ") ? line.strip() : (hash >= 0 ? line.substring(0, hash) : line).strip();
            if (cmd.isEmpty()) continue;
            System.out.println("> " + cmd);
            try {
                server = run(minecraft, server, cmd);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        System.exit(0);
    }

    private static IntegratedServer run(Minecraft mc, IntegratedServer server, String cmd) throws Exception {
        String[] a = cmd.split("\\s+");
        // A trailing word shift marks a shift-held key or click. The click command reads its third
        // word as the button only when that word is not shift.
        boolean shift = a[a.length - 1].equals("shift");
        switch (a[0]) {
            case "place" -> server.place(pos(a, 1), BuiltInRegistries.BLOCK.get(ResourceLocation.parse(a[4])));
            case "put" -> {
                IItemHandler handler = new InvWrapper((Container) server.serverLevel.getBlockEntity(pos(a, 1)));
                ItemStack rest = stack(a[4], a[5]);
                for (int i = 0; i < handler.getSlots(); i++) rest = handler.insertItem(i, rest, false);
            }
            case "give" -> server.player.getInventory().add(stack(a[1], a[2]));
            case "use" -> server.use(pos(a, 1));
            case "type" -> mc.type(cmd.substring(5));
            case "key" -> mc.key(Integer.parseInt(a[1]), shift);
            case "click" -> mc.click(Double.parseDouble(a[1]), Double.parseDouble(a[2]),
                    a.length > 3 && !a[3].equals("shift") ? Integer.parseInt(a[3]) : 0, shift);
            case "drag" -> mc.drag(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            case "scroll" -> mc.scroll(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "tick" -> {
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) server.tick();
            }
            case "wait" -> Thread.sleep(Long.parseLong(a[1]));
            case "frame" -> {
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) mc.renderFrame();
            }
            case "shot" -> mc.saveScreenshot(new File(mc.gameDirectory, a[1]));
            case "inv" -> print(server.player.getInventory());
            case "chest" -> print((Container) server.serverLevel.getBlockEntity(pos(a, 1)));
            case "block" -> {
                BlockEntity be = server.serverLevel.getBlockEntity(pos(a, 1));
                System.out.println(server.serverLevel.getBlockState(pos(a, 1))
                        + (be == null ? "" : " " + be.saveWithoutMetadata(server.serverLevel.registryAccess())));
            }
            // reload gives a replacement server, and run returns it so main passes it to every
            // later command.
            case "reload" -> server = server.reload();
            case "tabs" -> {
                for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
                    CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
                    System.out.println(id + " \"" + tab.getDisplayName().getString() + "\" icon " + tab.getIconItem() + ": " + tab.getDisplayItems());
                }
            }
            case "logout" -> server.logout();
            default -> System.out.println("unknown command: " + a[0]);
        }
        return server;
    }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private static ItemStack stack(String id, String count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)), Integer.parseInt(count));
    }

    private static void print(Container c) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < c.getContainerSize(); i++) {
            if (!c.getItem(i).isEmpty()) sb.append(" [").append(i).append("] ").append(c.getItem(i));
        }
        System.out.println(sb.isEmpty() ? " (empty)" : sb.toString());
    }
}
