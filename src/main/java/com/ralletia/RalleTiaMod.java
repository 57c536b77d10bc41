package com.ralletia;

import com.mojang.logging.LogUtils;
import com.ralletia.block.entity.ModBlockEntities;
import com.ralletia.block.entity.RalleTiaBlockEntity;
import com.ralletia.menu.ModMenuTypes;
import com.ralletia.network.AddToHistoryPayload;
import com.ralletia.network.CraftPayload;
import com.ralletia.network.SetSelectedRecipePayload;
import com.ralletia.network.ToggleFavoritePayload;
import com.ralletia.network.UpdateAutoCraftPayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

@Mod(RalleTiaMod.MOD_ID)
public class RalleTiaMod {
    public static final String MOD_ID = "ralletia";
    public static final Logger LOGGER = LogUtils.getLogger();

    /** Convenience factory: ResourceLocation.fromNamespaceAndPath(MOD_ID, path). */
    public static ResourceLocation location(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    public RalleTiaMod(IEventBus modEventBus) {
        // Register Deferred Registers
        ModBlocks.BLOCKS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModMenuTypes.MENUS.register(modEventBus);
        ModCreativeTab.TABS.register(modEventBus);

        // Client-side setup
        modEventBus.addListener(ClientSetup::onRegisterScreens);

        // Register networking payloads (client→server communication)
        modEventBus.addListener(this::onRegisterPayloads);

        // Clean up craft cooldown map when players log out
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            // Entries are keyed by server player only. Removing them at logout keeps the map from
            // growing with every player who has crafted.
            if (e.getEntity() instanceof ServerPlayer sp) {
                craftCooldowns.remove(sp);
            }
        });
    }

    // ── Networking (C2S payloads) ─────────────────────────────────────────────

    private void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Every handler below is client-to-server. Each one checks the block entity type and an
        // 8-block range, because the position comes from the client.
        PayloadRegistrar r = event.registrar(MOD_ID);

        // Select recipe
        r.playToServer(
                SetSelectedRecipePayload.TYPE, SetSelectedRecipePayload.STREAM_CODEC,
                (payload, context) -> {
                    Player player = context.player();
                    if (!(player instanceof ServerPlayer sp)) return;
                    // World reads and writes are scheduled through enqueueWork, so they run on the
                    // server thread.
                    context.enqueueWork(() -> {
                        BlockEntity be = sp.serverLevel().getBlockEntity(payload.pos());
                        if (!(be instanceof RalleTiaBlockEntity scbe)) return;
                if (!be.getBlockPos().closerToCenterThan(sp.position(), 8.0)) return;
                scbe.setSelectedRecipe(payload.recipeId());
                    });
                });

        // Craft (with rate-limit, DoS protection)
        r.playToServer(
                CraftPayload.TYPE, CraftPayload.STREAM_CODEC,
                (payload, context) -> {
                    Player player = context.player();
                    if (!(player instanceof ServerPlayer sp)) return;
                    context.enqueueWork(() -> {
                        // The packet is dropped before the cooldown is read or set.
                        if (payload.recipeId() == null) return;

                        // Per-player craft cooldown: 300ms between crafts (prevents DoS)
                        long now = System.currentTimeMillis();
                        Long lastCraft = craftCooldowns.get(sp);
                        if (lastCraft != null && now - lastCraft < 300) return;
                        // The timestamp is stored before any of the checks below, so a craft that
                        // then fails on range, table, redstone, materials or space still starts a
                        // new 300 ms window.
                        craftCooldowns.put(sp, now);

                        // Resolve the recipe server-side
                        var holder = sp.serverLevel().getRecipeManager().byKey(payload.recipeId());
                        if (holder.isEmpty()) return;
                        // Only crafting recipes are accepted. An id naming any other recipe type
                        // is ignored.
                        if (!(holder.get().value() instanceof CraftingRecipe recipe)) return;

                        // Gather result
                        ItemStack result = recipe.getResultItem(sp.serverLevel().registryAccess());
                        // A recipe with an empty result is skipped before anything is consumed.
                        if (result.isEmpty()) return;

                        // Validate BlockEntity
                        BlockEntity be = sp.serverLevel().getBlockEntity(payload.pos());
                        if (!(be instanceof RalleTiaBlockEntity scbe)) return;

                        // Range-check to prevent crafting from remote blocks (8 blocks max)
                        if (!be.getBlockPos().closerToCenterThan(sp.position(), 8.0)) return;

                        // ── Require a vanilla crafting table next to the block ────
                        BlockPos pos = be.getBlockPos();
                        // Any of the six faces counts, including above and below. The first match
                        // ends the search.
                        boolean hasCraftingTable = false;
                        for (Direction dir : Direction.values()) {
                            BlockPos adjPos = pos.relative(dir);
                            if (sp.serverLevel().getBlockState(adjPos).is(Blocks.CRAFTING_TABLE)) {
                                hasCraftingTable = true;
                                break;
                            }
                        }
                        if (!hasCraftingTable) {
                            sp.sendSystemMessage(Component.translatable("ralletia.msg.needs_crafting_table"));
                            return;
                        }

                        // Redstone mode gate (server-authoritative)
                        int redstoneMode = scbe.getRedstoneMode();
                        if (redstoneMode != 0) {
                            int bestSignal = sp.serverLevel().getBestNeighborSignal(pos);
                            boolean hasSignal = bestSignal > 0;
                            boolean polarity = scbe.getRedstonePolarity();
                            // Polarity false needs a signal above 0, and true needs none. For
                            // example, signal 0 with polarity true allows the craft.
                            boolean shouldWork = polarity ? !hasSignal : hasSignal;
                            if (!shouldWork) {
                                sp.sendSystemMessage(Component.translatable("ralletia.msg.redstone_not_met"));
                                return;
                            }
                        }

                        // ── Consume materials from the player inventory ──────────
                        NonNullList<Ingredient> ingredients = recipe.getIngredients();
                        // Copies of every slot, given back when the result does not fit.
                        ItemStack[] before = new ItemStack[sp.getInventory().getContainerSize()];
                        for (int i = 0; i < before.length; i++) before[i] = sp.getInventory().getItem(i).copy();
                        if (!consumeFromPlayer(sp, ingredients)) {
                            sp.sendSystemMessage(Component.translatable("ralletia.msg.not_enough_materials"));
                            return;
                        }

                        // ── Output: deliver to the player inventory ─────────────
                        ItemStack crafted = result.copy();
                        // add returns false when the stack did not fit completely.
                        if (!sp.getInventory().add(crafted)) {
                            for (int i = 0; i < before.length; i++) sp.getInventory().setItem(i, before[i]);
                            sp.sendSystemMessage(Component.translatable("ralletia.msg.inventory_full"));
                            return;
                        }
                        // With a null player, the sound goes to all nearby players, including the
                        // crafter.
                        sp.serverLevel().playSound(null, pos,
                                net.minecraft.sounds.SoundEvents.ANVIL_USE,
                                net.minecraft.sounds.SoundSource.BLOCKS, 0.5f, 1.2f);
                    });
                });

        // Toggle favorite
        r.playToServer(
                ToggleFavoritePayload.TYPE, ToggleFavoritePayload.STREAM_CODEC,
                (payload, context) -> {
                    Player player = context.player();
                    if (!(player instanceof ServerPlayer sp)) return;
                    context.enqueueWork(() -> {
                        BlockEntity be = sp.serverLevel().getBlockEntity(payload.pos());
                        if (!(be instanceof RalleTiaBlockEntity scbe)) return;
                if (!be.getBlockPos().closerToCenterThan(sp.position(), 8.0)) return;
                scbe.toggleFavorite(payload.itemId());
                    });
                });

        // Add to history
        r.playToServer(
                AddToHistoryPayload.TYPE, AddToHistoryPayload.STREAM_CODEC,
                (payload, context) -> {
                    Player player = context.player();
                    if (!(player instanceof ServerPlayer sp)) return;
                    context.enqueueWork(() -> {
                        BlockEntity be = sp.serverLevel().getBlockEntity(payload.pos());
                        if (!(be instanceof RalleTiaBlockEntity scbe)) return;
                if (!be.getBlockPos().closerToCenterThan(sp.position(), 8.0)) return;
                scbe.addToHistory(payload.itemId());
                    });
                });

        // Update auto-craft and redstone settings
        r.playToServer(
                UpdateAutoCraftPayload.TYPE, UpdateAutoCraftPayload.STREAM_CODEC,
                (payload, context) -> {
                    Player player = context.player();
                    if (!(player instanceof ServerPlayer sp)) return;
                    context.enqueueWork(() -> {
                        BlockEntity be = sp.serverLevel().getBlockEntity(payload.pos());
                        if (!(be instanceof RalleTiaBlockEntity scbe)) return;
                if (!be.getBlockPos().closerToCenterThan(sp.position(), 8.0)) return;
                scbe.setRedstoneMode(payload.redstoneMode());
                scbe.setRedstonePolarity(payload.redstonePolarity());
                scbe.setAutoCraft(payload.autoCraft());
                scbe.setAutoCraftLocked(payload.autoCraftLocked());
                // Copied into a new set, so the block entity does not hold the payload's
                // collection.
                scbe.setInputSides(new HashSet<>(payload.inputDirections()));
                scbe.setOutputDirection(payload.outputDirection());
                // Send a block update so clients see the new settings
                sp.serverLevel().sendBlockUpdated(payload.pos(),
                        be.getBlockState(), be.getBlockState(), Block.UPDATE_ALL);
                    });
                });
    }

    // ── Material consumption (Container version) ─────────────────────────────

    /**
     * Consume ingredients from a single storage container.
     * Returns false if not all ingredients can be fulfilled (no partial consumption).
     */
    public static boolean consumeFromContainer(net.minecraft.world.Container container,
                                                NonNullList<Ingredient> ingredients) {
        // Reuse the multi-container version with a single-element list
        return consumeFromContainers(java.util.List.of(container), ingredients);
    }

    /**
     * Consume ingredients from multiple containers. Tries to fulfill each
     * ingredient from any container in order. Returns false if not all
     * ingredients can be fulfilled (no partial consumption).
     */
    public static boolean consumeFromContainers(java.util.List<net.minecraft.world.Container> containers,
                                                 NonNullList<Ingredient> ingredients) {
        // An empty list fails even if every ingredient is empty.
        if (containers.isEmpty()) return false;

        // Snapshot all containers
        java.util.List<ItemStack[]> snapshots = new java.util.ArrayList<>();
        for (net.minecraft.world.Container c : containers) {
            ItemStack[] snap = new ItemStack[c.getContainerSize()];
            for (int i = 0; i < snap.length; i++) {
                ItemStack s = c.getItem(i);
                snap[i] = s.isEmpty() ? ItemStack.EMPTY : s.copy();
            }
            snapshots.add(snap);
        }

        for (Ingredient ing : ingredients) {
            // Empty ingredients are blank grid cells and need no item.
            if (ing.isEmpty()) continue;
            boolean found = false;
            // Containers are searched in list order and slots in index order. Each non-empty
            // ingredient takes one item from the first match.
            for (int ci = 0; ci < containers.size(); ci++) {
                net.minecraft.world.Container c = containers.get(ci);
                for (int slot = 0; slot < c.getContainerSize(); slot++) {
                    ItemStack stack = c.getItem(slot);
                    if (!stack.isEmpty() && ing.test(stack)) {
                        // shrink changes the stack the container holds. setItem is needed only to
                        // swap an emptied stack for ItemStack.EMPTY.
                        ItemStack remainder = stack.getCraftingRemainingItem();
                        stack.shrink(1);
                        if (stack.isEmpty()) c.setItem(slot, ItemStack.EMPTY);
                        // A remainder such as an empty bucket goes back into the same container.
                        if (!remainder.isEmpty()) insertIntoContainer(c, remainder);
                        c.setChanged();
                        found = true;
                        break;
                    }
                }
                if (found) break;
            }
            if (!found) {
                // Rollback all containers
                for (int ci = 0; ci < containers.size(); ci++) {
                    net.minecraft.world.Container c = containers.get(ci);
                    ItemStack[] snap = snapshots.get(ci);
                    for (int i = 0; i < snap.length; i++) c.setItem(i, snap[i]);
                    c.setChanged();
                }
                return false;
            }
        }
        return true;
    }

    // ── Output insertion (Container version) ─────────────────────────────────

    /**
     * Insert an item stack into a Container (e.g. Hopper, Barrel).
     * Returns any remaining items that could not be inserted.
     */
    public static ItemStack insertIntoContainer(net.minecraft.world.Container container, ItemStack stack) {
        // Works on a copy, so the caller's stack is untouched. The returned stack is what did not
        // fit.
        ItemStack remaining = stack.copy();
        int containerMax = container.getMaxStackSize();
        for (int slot = 0; slot < container.getContainerSize() && !remaining.isEmpty(); slot++) {
            ItemStack slotStack = container.getItem(slot);
            if (slotStack.isEmpty()) {
                // An empty slot takes up to the container's own limit and the item's.
                int toPlace = Math.min(remaining.getCount(), Math.min(containerMax, remaining.getMaxStackSize()));
                ItemStack toInsert = remaining.copy();
                toInsert.setCount(toPlace);
                container.setItem(slot, toInsert);
                remaining.shrink(toPlace);
                container.setChanged();
            } else if (ItemStack.isSameItemSameComponents(slotStack, remaining) && slotStack.getCount() < slotStack.getMaxStackSize()) {
                int canFit = slotStack.getMaxStackSize() - slotStack.getCount();
                int toAdd = Math.min(canFit, remaining.getCount());
                slotStack.grow(toAdd);
                remaining.shrink(toAdd);
                container.setChanged();
            }
        }
        return remaining;
    }

    /**
     * Check if a Container (e.g., Chest) has enough room for the given item stack.
     * Empty slots are counted with the smaller of the container's and the item's max stack size.
     */
    public static boolean canInsertIntoContainer(net.minecraft.world.Container container, ItemStack stack) {
        // Applies the same slot rules as insertIntoContainer but writes nothing, so both agree on
        // how much fits.
        int remaining = stack.getCount();
        int containerMax = container.getMaxStackSize();
        for (int slot = 0; slot < container.getContainerSize() && remaining > 0; slot++) {
            ItemStack slotStack = container.getItem(slot);
            if (slotStack.isEmpty()) {
                remaining -= Math.min(remaining, Math.min(containerMax, stack.getMaxStackSize()));
            } else if (ItemStack.isSameItemSameComponents(slotStack, stack) && slotStack.getCount() < slotStack.getMaxStackSize()) {
                int canFit = slotStack.getMaxStackSize() - slotStack.getCount();
                remaining -= Math.min(canFit, remaining);
            }
        }
        return remaining <= 0;
    }

    /**
     * Insert an item stack into a NeoForge IItemHandler.
     * Returns any remaining items that could not be inserted.
     */
    public static ItemStack insertIntoItemHandler(IItemHandler handler, ItemStack stack) {
        ItemStack remaining = stack.copy();
        for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
            // Each slot returns what it rejected, and that is offered to the next slot.
            remaining = handler.insertItem(slot, remaining, false);
        }
        return remaining;
    }

    // ── Pre-flight capacity check ────────────────────────────────────────────

    /**
     * Check if an IItemHandler has enough room for the given item stack.
     * Simulates insertion without actually modifying the handler.
     */
    public static boolean canInsertIntoItemHandler(IItemHandler handler, ItemStack stack) {
        // Simulate insertion without modifying the handler
        ItemStack remaining = stack.copy();
        for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
            // Leftover from each simulated slot is offered to the next slot. The result is true
            // only if nothing is left.
            remaining = handler.insertItem(slot, remaining, true);
        }
        return remaining.isEmpty();
    }

    // ── IItemHandler-aware material consumption ──────────────────────────────

    /**
     * Consume ingredients from an IItemHandler.
     * Returns false if not all ingredients can be fulfilled (no partial consumption).
     */
    public static boolean consumeFromItemHandler(IItemHandler handler, NonNullList<Ingredient> ingredients) {
        int slots = handler.getSlots();

        // Dry-run to check if all ingredients can be fulfilled
        int[] remaining = new int[slots];
        for (int s = 0; s < slots; s++) {
            remaining[s] = handler.getStackInSlot(s).getCount();
        }

        // Determine which slot to extract 1 item from for each ingredient
        int[] toExtractSlot = new int[ingredients.size()]; // -1 = empty ingredient
        for (int ingIdx = 0; ingIdx < ingredients.size(); ingIdx++) {
            Ingredient ing = ingredients.get(ingIdx);
            if (ing.isEmpty()) {
                toExtractSlot[ingIdx] = -1;
                continue;
            }
            boolean found = false;
            for (int slot = 0; slot < slots; slot++) {
                if (remaining[slot] > 0) {
                    ItemStack stack = handler.getStackInSlot(slot);
                    // The simulated extraction leaves out slots that refuse to give items.
                    if (!stack.isEmpty() && ing.test(stack) && !handler.extractItem(slot, 1, true).isEmpty()) {
                        toExtractSlot[ingIdx] = slot;
                        remaining[slot]--;
                        found = true;
                        break;
                    }
                }
            }
            if (!found) return false; // Short — don't consume anything
        }

        // All ingredients available. Consume them now.
        for (int ingIdx = 0; ingIdx < ingredients.size(); ingIdx++) {
            if (toExtractSlot[ingIdx] >= 0) {
                ItemStack taken = handler.extractItem(toExtractSlot[ingIdx], 1, false);
                insertIntoItemHandler(handler, taken.getCraftingRemainingItem());
            }
        }
        return true;
    }

    // ── Material consumption from player inventory ───────────────────────────

    /**
     * Consume one of each ingredient from the player's inventory.
     * Returns {@code false} if not all ingredients can be fulfilled — in that case
     * no items are consumed (failsafe: full inventory snapshot rollback).
     */
    public static boolean consumeFromPlayer(ServerPlayer player, NonNullList<Ingredient> ingredients) {
        // Failsafe: atomic crafting — snapshot all slots before consumption
        ItemStack[] snapshot = new ItemStack[player.getInventory().getContainerSize()];
        // Copies are taken before any change, so a missing ingredient can restore every slot.
        for (int i = 0; i < snapshot.length; i++) {
            ItemStack s = player.getInventory().getItem(i);
            snapshot[i] = s.isEmpty() ? ItemStack.EMPTY : s.copy();
        }

        for (Ingredient ing : ingredients) {
            if (ing.isEmpty()) continue;
            boolean found = false;
            // The search covers every slot of the inventory container in index order, armor and
            // offhand included, and takes one item from the first match.
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                ItemStack stack = player.getInventory().getItem(slot);
                if (!stack.isEmpty() && ing.test(stack)) {
                    // What the item leaves behind, such as the bucket of a milk bucket, is kept.
                    ItemStack remainder = stack.getCraftingRemainingItem();
                    stack.shrink(1);
                    if (stack.isEmpty()) {
                        player.getInventory().setItem(slot, ItemStack.EMPTY);
                    }
                    if (!remainder.isEmpty()) player.getInventory().add(remainder);
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Rollback all slots
                for (int i = 0; i < snapshot.length; i++) {
                    player.getInventory().setItem(i, snapshot[i]);
                }
                return false;
            }
        }
        player.getInventory().setChanged();
        return true;
    }

    // ── Craft cooldown (DoS protection) ──────────────────────────────────────

    /** Per-player last-craft timestamp to prevent spam. */
    private static final Map<ServerPlayer, Long> craftCooldowns = new HashMap<>();

    // Cooldown cleanup handled via PlayerLoggedOutEvent in constructor.

    /**
     * Parse a side name ("top","bottom","left","right","front","back") into a Direction.
     */
    public static Direction parseDirection(String dir) {
        // Sides map to fixed world directions whatever the block's facing. Unknown names and other
        // letter cases return null, and a null name throws NullPointerException.
        return switch (dir) {
            case "top"    -> Direction.UP;
            case "bottom" -> Direction.DOWN;
            case "left"   -> Direction.WEST;
            case "right"  -> Direction.EAST;
            case "front"  -> Direction.NORTH;
            case "back"   -> Direction.SOUTH;
            default       -> null;
        };
    }
}
