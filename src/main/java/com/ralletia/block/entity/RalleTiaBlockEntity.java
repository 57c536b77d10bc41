/*
 * Holds the state of one smart crafter block: its selected recipe, favourite and recent item
 * lists, redstone and auto-craft settings, and which neighbouring sides supply and receive items.
 * It saves that state to NBT and mirrors it to clients. On each server tick, serverTick samples
 * redstone and advances a timer while auto-craft is enabled, locked and has a recipe; every 40
 * ticks it calls performServerAutoCraft. That method checks for an adjacent crafting table and the
 * redstone rule, confirms the result fits an output neighbour, then takes ingredients from input
 * neighbours and inserts the result. Neighbour inventories are reached through the item-handler
 * capability first and fall back to a plain Container.
 */
package com.ralletia.block.entity;

import com.ralletia.RalleTiaMod;
import com.ralletia.block.RalleTiaBlock;
import com.ralletia.menu.RalleTiaMenu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

public class RalleTiaBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Looked up in the recipe manager on each auto-craft attempt; null stops serverTick from
     * counting toward a craft.
     */
    @Nullable
    private ResourceLocation selectedRecipeId;
    /**
     * toggleFavorite adds an id only when it is absent; the getter hands out this live list, so
     * edits made through it skip setChanged.
     */
    private final List<ResourceLocation> favorites = new ArrayList<>();
    /**
     * Most recent first, kept to MAX_HISTORY entries by addToHistory.
     */
    private final List<ResourceLocation> history = new ArrayList<>();
    /**
     * Mode 0 ignores redstone, 1 needs a steady signal, and 2 needs an edge;
     * performServerAutoCraft treats any other value like 0, and the setter does no range check.
     */
    private int redstoneMode = 0;
    /**
     * Inverts the redstone test: mode 1 then needs no signal, and mode 2 fires on the falling edge
     * instead of the rising edge.
     */
    private boolean redstonePolarity = false;
    private boolean autoCraft = false;
    private boolean autoCraftLocked = false;
    /**
     * Previous tick's signal, used for edge detection; it is not saved, so it starts false after
     * loading.
     */
    private boolean lastRedstoneSignal = false;
    /**
     * Latched by an edge in mode 2 and cleared when a craft attempt passes the redstone check or
     * when auto-craft is off; not saved.
     */
    private boolean pulseTriggered = false;
    /**
     * Outcome of the last craft attempt, passed to the block each tick and saved with the rest.
     */
    private boolean craftingActive = false;
    private static final int MAX_HISTORY = 20;
    /**
     * At 20 ticks per second this is one attempt every two seconds.
     */
    private static final int AUTO_CRAFT_INTERVAL_TICKS = 40;

    /**
     * Ticks since the last attempt; after a normal attempt it restarts at 0 and counts up to 40.
     */
    private long autoCraftTimer = 0;

    public RalleTiaBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SMART_CRAFTER.get(), pos, state);
    }

    public void setSelectedRecipe(@Nullable ResourceLocation recipeId) {
        this.selectedRecipeId = recipeId;
        setChanged();
    }

    @Nullable
    public ResourceLocation getSelectedRecipeId() {
        return selectedRecipeId;
    }

    public List<ResourceLocation> getFavorites() {
        return favorites;
    }

    public boolean isFavorite(ResourceLocation itemId) {
        return favorites.contains(itemId);
    }

    public void toggleFavorite(ResourceLocation itemId) {
        if (favorites.contains(itemId)) {
            favorites.remove(itemId);
        } else {
            favorites.add(itemId);
        }
        setChanged();
    }

    public List<ResourceLocation> getHistory() {
        return history;
    }

    /**
     * Removing an earlier copy first keeps each id listed once. Trimming from the end drops the
     * oldest: with 20 entries and a new id, the list briefly has 21 and the last entry is removed.
     */
    public void addToHistory(ResourceLocation itemId) {
        history.remove(itemId);
        history.addFirst(itemId);
        while (history.size() > MAX_HISTORY) {
            history.removeLast();
        }
        setChanged();
    }

    public void clearHistory() {
        history.clear();
        setChanged();
    }

    /**
     * Direction names read by RalleTiaMod.parseDirection. Empty means all six neighbours are
     * used as input.
     */
    private final Set<String> inputSides = new HashSet<>();
    /**
     * Name of the single output side; null makes output try every side in Direction order.
     */
    @Nullable
    private String outputDirection = null;

    public int getRedstoneMode() {
        return redstoneMode;
    }

    public void setRedstoneMode(int mode) {
        this.redstoneMode = mode;
        setChanged();
    }

    public boolean getRedstonePolarity() {
        return redstonePolarity;
    }

    public void setRedstonePolarity(boolean polarity) {
        this.redstonePolarity = polarity;
        setChanged();
    }

    public boolean isAutoCraft() {
        return autoCraft;
    }

    public void setAutoCraft(boolean auto) {
        this.autoCraft = auto;
        setChanged();
    }

    public boolean isAutoCraftLocked() {
        return autoCraftLocked;
    }

    public boolean isCraftingActive() {
        return craftingActive;
    }

    public long getAutoCraftTimer() {
        return autoCraftTimer;
    }

    public int getAutoCraftIntervalTicks() {
        return AUTO_CRAFT_INTERVAL_TICKS;
    }

    public void setAutoCraftLocked(boolean locked) {
        this.autoCraftLocked = locked;
        setChanged();
    }

    /**
     * Returns the live set, so changes made through it skip setChanged.
     */
    public Set<String> getInputSides() {
        return inputSides;
    }

    /**
     * Copies the given names, so later changes to the caller's set do not reach this one.
     */
    public void setInputSides(Set<String> sides) {
        inputSides.clear();
        inputSides.addAll(sides);
        setChanged();
    }

    /**
     * Replaces all input sides with one side; null leaves the set empty, which means every side is
     * used.
     */
    public void setInputDirection(@Nullable String dir) {
        inputSides.clear();
        if (dir != null) inputSides.add(dir);
        setChanged();
    }

    @Nullable
    public String getOutputDirection() {
        return outputDirection;
    }

    public void setOutputDirection(@Nullable String dir) {
        this.outputDirection = dir;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (selectedRecipeId != null) {
            tag.putString("SelectedRecipe", selectedRecipeId.toString());
        }
        ListTag favTag = new ListTag();
        for (ResourceLocation fav : favorites) {
            favTag.add(StringTag.valueOf(fav.toString()));
        }
        tag.put("Favorites", favTag);
        ListTag histTag = new ListTag();
        for (ResourceLocation hist : history) {
            histTag.add(StringTag.valueOf(hist.toString()));
        }
        tag.put("History", histTag);
        tag.putInt("RedstoneMode", redstoneMode);
        tag.putBoolean("RedstonePolarity", redstonePolarity);
        tag.putBoolean("AutoCraft", autoCraft);
        tag.putBoolean("AutoCraftLocked", autoCraftLocked);
        tag.putBoolean("CraftingActive", craftingActive);
        tag.putLong("AutoCraftTimer", autoCraftTimer);
        ListTag inputSidesTag = new ListTag();
        for (String side : inputSides) {
            inputSidesTag.add(StringTag.valueOf(side));
        }
        tag.put("InputSides", inputSidesTag);
        if (outputDirection != null) {
            tag.putString("OutputDirection", outputDirection);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The key is left out when no recipe is selected, so its absence clears the selection.
        selectedRecipeId = tag.contains("SelectedRecipe") ? ResourceLocation.parse(tag.getString("SelectedRecipe")) : null;
        favorites.clear();
        if (tag.contains("Favorites")) {
            // A list stored with another element type reads as empty.
            ListTag favTag = tag.getList("Favorites", Tag.TAG_STRING);
            for (int i = 0; i < favTag.size(); i++) {
                favorites.add(ResourceLocation.parse(favTag.getString(i)));
            }
        }
        history.clear();
        if (tag.contains("History")) {
            ListTag histTag = tag.getList("History", Tag.TAG_STRING);
            for (int i = 0; i < histTag.size(); i++) {
                history.add(ResourceLocation.parse(histTag.getString(i)));
            }
        }
        redstoneMode = tag.getInt("RedstoneMode");
        redstonePolarity = tag.getBoolean("RedstonePolarity");
        autoCraft = tag.getBoolean("AutoCraft");
        autoCraftLocked = tag.getBoolean("AutoCraftLocked");
        craftingActive = tag.getBoolean("CraftingActive");
        if (tag.contains("AutoCraftTimer")) {
            autoCraftTimer = tag.getLong("AutoCraftTimer");
        }
        inputSides.clear();
        if (tag.contains("InputSides")) {
            ListTag inputSidesTag = tag.getList("InputSides", Tag.TAG_STRING);
            for (int i = 0; i < inputSidesTag.size(); i++) {
                inputSides.add(inputSidesTag.getString(i));
            }
        } else if (tag.contains("InputDirection")) {
            String old = tag.getString("InputDirection");
            if (!old.isEmpty()) inputSides.add(old);
        }
        // The key is left out when no side is set, so its absence clears the side.
        outputDirection = tag.contains("OutputDirection") ? tag.getString("OutputDirection") : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        if (selectedRecipeId != null) {
            tag.putString("SelectedRecipe", selectedRecipeId.toString());
        }
        ListTag favTag = new ListTag();
        for (ResourceLocation fav : favorites) {
            favTag.add(StringTag.valueOf(fav.toString()));
        }
        tag.put("Favorites", favTag);
        ListTag histTag = new ListTag();
        for (ResourceLocation hist : history) {
            histTag.add(StringTag.valueOf(hist.toString()));
        }
        tag.put("History", histTag);
        tag.putInt("RedstoneMode", redstoneMode);
        tag.putBoolean("RedstonePolarity", redstonePolarity);
        tag.putBoolean("AutoCraft", autoCraft);
        tag.putBoolean("AutoCraftLocked", autoCraftLocked);
        tag.putBoolean("CraftingActive", craftingActive);
        tag.putLong("AutoCraftTimer", autoCraftTimer);
        tag.putInt("AutoCraftIntervalTicks", AUTO_CRAFT_INTERVAL_TICKS);
        ListTag inputSidesTag = new ListTag();
        for (String side : inputSides) {
            inputSidesTag.add(StringTag.valueOf(side));
        }
        tag.put("InputSides", inputSidesTag);
        if (outputDirection != null) {
            tag.putString("OutputDirection", outputDirection);
        }
        return tag;
    }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * The check returns early on the client, so crafting and inventory moves happen only on the
     * server.
     */
    public void serverTick() {
        if (!(getLevel() instanceof ServerLevel serverLevel)) return;

        int bestSignal = serverLevel.getBestNeighborSignal(worldPosition);
        boolean hasSignal = bestSignal > 0;

        // Edges are latched before the auto-craft condition is checked, but the else branch below
        // clears the latch, so an edge seen while auto-craft is off is discarded.
        if (redstoneMode == 2) {
            boolean risingEdge = hasSignal && !lastRedstoneSignal;
            boolean fallingEdge = !hasSignal && lastRedstoneSignal;
            boolean shouldPulse = redstonePolarity ? fallingEdge : risingEdge;
            if (shouldPulse) {
                pulseTriggered = true;
            }
        }
        // Updated on every tick in every mode, so switching into mode 2 while already powered does
        // not fire until the signal changes.
        lastRedstoneSignal = hasSignal;

        boolean wasActive = craftingActive;

        if (autoCraftLocked && autoCraft && selectedRecipeId != null) {
            autoCraftTimer++;

            // With the interval at 40, the attempt runs on the 40th qualifying tick and the count
            // restarts at 0.
            if (autoCraftTimer >= AUTO_CRAFT_INTERVAL_TICKS) {
                autoCraftTimer = 0;
                craftingActive = performServerAutoCraft(serverLevel);
            }
        } else {
            craftingActive = false;
            autoCraftTimer = 0;
            pulseTriggered = false;
        }

        // The block is told the current state every tick, not only when it changes.
        RalleTiaBlock.updateCraftingState(level, worldPosition, craftingActive);

        // Syncs when the active flag flips or the timer is a multiple of 5 (0, 5, …, 35). While
        // auto-craft is off, the timer stays 0, so this condition holds on every tick.
        if (craftingActive != wasActive || autoCraftTimer % 5 == 0) {
            setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Returns true only when a full craft moved items. A mode 2 pulse is used up once the recipe
     * and crafting-table checks pass, even if output or input then fails.
     */
    private boolean performServerAutoCraft(ServerLevel level) {
        BlockPos pos = getBlockPos();
        if (selectedRecipeId == null) return false;

        Optional<RecipeHolder<?>> holder = level.getRecipeManager().byKey(selectedRecipeId);
        // Only crafting recipes are accepted; any other recipe type or an unknown id fails the
        // attempt.
        if (holder.isEmpty() || !(holder.get().value() instanceof CraftingRecipe recipe)) {
            return false;
        }

        ItemStack result = recipe.getResultItem(level.registryAccess());
        if (result.isEmpty()) return false;

        // A crafting table on any of the six sides is required.
        boolean hasCraftingTable = false;
        for (Direction dir : Direction.values()) {
            if (level.getBlockState(pos.relative(dir)).is(Blocks.CRAFTING_TABLE)) {
                hasCraftingTable = true;
                break;
            }
        }
        if (!hasCraftingTable) return false;

        if (redstoneMode != 0) {
            if (redstoneMode == 1) {
                int bestSignal = level.getBestNeighborSignal(pos);
                boolean hasSignal = bestSignal > 0;
                boolean shouldWork = redstonePolarity ? !hasSignal : hasSignal;
                if (!shouldWork) return false;
            } else if (redstoneMode == 2) {
                if (!pulseTriggered) return false;
                pulseTriggered = false;
            }
        }

        NonNullList<Ingredient> ingredients = recipe.getIngredients();
        // Works on a copy so the insert steps never change the stack the recipe returned.
        ItemStack crafted = result.copy();

        // Output room is checked before anything is consumed, so a full output does not use up
        // ingredients.
        if (!canOutput(level, pos, crafted, outputDirection)) return false;
        if (!doInput(level, pos, ingredients, inputSides)) return false;
        return doOutput(level, pos, crafted, outputDirection);
    }

    /**
     * With a fixed side, only that neighbour is tested, and a name parseDirection cannot read
     * returns false. Otherwise any side with room is enough. The opposite direction is the face of
     * the neighbour that looks back at this block.
     */
    private boolean canOutput(ServerLevel level, BlockPos pos, ItemStack stack, @Nullable String outDir) {
        if (outDir != null) {
            Direction dir = RalleTiaMod.parseDirection(outDir);
            if (dir == null) return false;
            BlockPos outPos = pos.relative(dir);
            return canFit(level, outPos, dir.getOpposite(), stack);
        }
        for (Direction d : Direction.values()) {
            if (canFit(level, pos.relative(d), d.getOpposite(), stack)) return true;
        }
        return false;
    }

    /**
     * The capability is tried first, then Container; an empty position or another kind of block
     * entity has no room.
     */
    private boolean canFit(ServerLevel level, BlockPos target, Direction side, ItemStack stack) {
        BlockEntity be = level.getBlockEntity(target);
        if (be == null) return false;
        IItemHandler h = getItemHandler(level, be, side);
        if (h != null) return RalleTiaMod.canInsertIntoItemHandler(h, stack);
        if (be instanceof Container c) return RalleTiaMod.canInsertIntoContainer(c, stack);
        return false;
    }

    /**
     * Each item handler is tried alone and must supply every ingredient by itself, while plain
     * containers are pooled and consumed from together. Side names that do not parse are skipped,
     * so a set holding only unreadable names finds no inventories and fails.
     */
    private boolean doInput(ServerLevel level, BlockPos pos, NonNullList<Ingredient> ingredients, Set<String> sides) {
        List<Container> containers = new ArrayList<>();
        List<IItemHandler> handlers = new ArrayList<>();
        if (!sides.isEmpty()) {
            for (String side : sides) {
                Direction dir = RalleTiaMod.parseDirection(side);
                if (dir == null) continue;
                addInventory(level, pos.relative(dir), dir.getOpposite(), containers, handlers);
            }
        } else {
            for (Direction dir : Direction.values()) {
                addInventory(level, pos.relative(dir), dir.getOpposite(), containers, handlers);
            }
        }
        for (IItemHandler h : handlers) {
            if (RalleTiaMod.consumeFromItemHandler(h, ingredients)) return true;
        }
        if (!containers.isEmpty()) {
            if (RalleTiaMod.consumeFromContainers(containers, ingredients)) return true;
        }
        return false;
    }

    /**
     * Success sends a block update and plays the craft effects. A failure returns false, and the
     * caller records that as an inactive craft.
     */
    private boolean doOutput(ServerLevel level, BlockPos pos, ItemStack stack, @Nullable String outDir) {
        if (outDir != null) {
            Direction dir = RalleTiaMod.parseDirection(outDir);
            if (dir == null) return false;
            BlockPos outPos = pos.relative(dir);
            if (insertItem(level, outPos, dir.getOpposite(), stack)) {
                level.sendBlockUpdated(pos, getBlockState(), getBlockState(), Block.UPDATE_ALL);
                spawnCraftParticles(level, pos);
                return true;
            }
            return false;
        }
        // Each neighbour gets its own copy, so a failed insert elsewhere cannot shrink the stack
        // offered to the next side.
        for (Direction d : Direction.values()) {
            // Only a neighbour that takes the whole stack gets it, so no part is left behind.
            if (canFit(level, pos.relative(d), d.getOpposite(), stack)
                    && insertItem(level, pos.relative(d), d.getOpposite(), stack.copy())) {
                level.sendBlockUpdated(pos, getBlockState(), getBlockState(), Block.UPDATE_ALL);
                spawnCraftParticles(level, pos);
                return true;
            }
        }
        return false;
    }

    /**
     * Counts as success only when nothing is left over.
     */
    private boolean insertItem(ServerLevel level, BlockPos target, Direction side, ItemStack stack) {
        BlockEntity be = level.getBlockEntity(target);
        if (be == null) return false;
        IItemHandler h = getItemHandler(level, be, side);
        if (h != null) {
            ItemStack remainder = RalleTiaMod.insertIntoItemHandler(h, stack);
            return remainder.isEmpty();
        }
        if (be instanceof Container c) {
            ItemStack remainder = RalleTiaMod.insertIntoContainer(c, stack);
            return remainder.isEmpty();
        }
        return false;
    }

    /**
     * A neighbour that exposes the capability is added only as a handler, even if it is also a
     * Container, so it is never counted twice.
     */
    private void addInventory(ServerLevel level, BlockPos target, Direction side, List<Container> containers, List<IItemHandler> handlers) {
        BlockEntity be = level.getBlockEntity(target);
        if (be == null) return;
        IItemHandler h = getItemHandler(level, be, side);
        if (h != null) {
            handlers.add(h);
            return;
        }
        if (be instanceof Container c) {
            containers.add(c);
        }
    }

    /**
     * Any exception becomes null, which makes callers fall back to the Container check.
     */
    private IItemHandler getItemHandler(ServerLevel level, BlockEntity be, Direction side) {
        try {
            return level.getCapability(Capabilities.ItemHandler.BLOCK, be.getBlockPos(), level.getBlockState(be.getBlockPos()), be, side);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Effects are centred on the top face of the block. The null player in playSound lets every
     * nearby player hear it.
     */
    private void spawnCraftParticles(ServerLevel level, BlockPos pos) {
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.0;
        double z = pos.getZ() + 0.5;

        level.sendParticles(ParticleTypes.COMPOSTER, x, y, z, 8, 0.3, 0.2, 0.3, 0);
        level.sendParticles(ParticleTypes.ENCHANT, x, y, z, 6, 0.2, 0.3, 0.2, 0.1);

        level.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.5f, 1.2f);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ralletia.title");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        return new RalleTiaMenu(containerId, playerInv, this);
    }
}
