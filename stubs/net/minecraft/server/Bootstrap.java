// Stand-in for the game's start-up: vanilla content, the language, then the mod and its registry events.
package net.minecraft.server;

import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Bootstrap {
    /** The game finds @Mod classes by scanning the mod jars; the stand-in names the one it loads. */
    private static final String MOD_CLASS = "com.ralletia.RalleTiaMod";
    /**
     * Minecraft fills tags from data packs, but here each of these two tags holds just one item,
     * added by hand in bootStrap.
     */
    public static final TagKey<Item> PLANKS = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("planks"));
    public static final TagKey<Item> IRON_INGOTS = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "ingots/iron"));
    public static final RecipeManager RECIPES = new RecipeManager();
    private static IEventBus modBus;

    private Bootstrap() {}

    /**
     * Minecraft's bootStrap returns nothing and constructs no mods. Here a repeat call returns the
     * same bus, and the mod class is built with that bus before the language is loaded and the
     * registry, payload and menu-screen events are posted to it.
     */
    public static synchronized IEventBus bootStrap() {
        if (modBus != null) return modBus;
        // Touching Items registers the block items of every vanilla block, then the plain items.
        Items.IRON_INGOT.tags.add(IRON_INGOTS);
        Blocks.OAK_PLANKS.asItem().tags.add(PLANKS);
        // Minecraft loads its recipes from data packs. Here they are a fixed handful held in the
        // shared RECIPES manager.
        addRecipes();
        Capabilities.ItemHandler.BLOCK.registerBlockEntity(BlockEntityType.CHEST, (be, side) -> new InvWrapper((Container) be));

        modBus = BusBuilder.builder().build();
        String modId;
        try {
            Class<?> modClass = Class.forName(MOD_CLASS);
            // The mod id read from the @Mod annotation picks which language file is loaded next,
            // so the mod must be constructed before the language is loaded.
            modId = modClass.getAnnotation(Mod.class).value();
            modClass.getConstructor(IEventBus.class).newInstance(modBus);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct the mod", e);
        }
        Language.load("minecraft", modId);
        for (Registry<?> registry : BuiltInRegistries.ALL) modBus.post(new RegisterEvent(registry));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterMenuScreensEvent());
        return modBus;
    }

    private static void addRecipes() {
        Ingredient planks = Ingredient.of(PLANKS);
        Ingredient iron = Ingredient.of(Items.IRON_INGOT);
        Ingredient stick = Ingredient.of(Items.STICK);
        Ingredient none = Ingredient.EMPTY;
        add("oak_planks", new ShapelessRecipe(list(Ingredient.of(Blocks.OAK_LOG)), new ItemStack(Blocks.OAK_PLANKS, 4)));
        add("stick", new ShapedRecipe(1, 2, list(planks, planks), new ItemStack(Items.STICK, 4)));
        add("crafting_table", new ShapedRecipe(2, 2, list(planks, planks, planks, planks), new ItemStack(Blocks.CRAFTING_TABLE)));
        add("chest", new ShapedRecipe(3, 3, list(planks, planks, planks, planks, none, planks, planks, planks, planks), new ItemStack(Blocks.CHEST)));
        add("iron_ingot_from_smelting_raw_iron", new SmeltingRecipe(Ingredient.of(Items.RAW_IRON), new ItemStack(Items.IRON_INGOT)));
        add("iron_ingot_from_blasting_raw_iron", new BlastingRecipe(Ingredient.of(Items.RAW_IRON), new ItemStack(Items.IRON_INGOT)));
        add("iron_ingot_from_iron_block", new ShapelessRecipe(list(Ingredient.of(Blocks.IRON_BLOCK)), new ItemStack(Items.IRON_INGOT, 9)));
        add("iron_block", new ShapedRecipe(3, 3, list(iron, iron, iron, iron, iron, iron, iron, iron, iron), new ItemStack(Blocks.IRON_BLOCK)));
        add("iron_pickaxe", new ShapedRecipe(3, 3, list(iron, iron, iron, none, stick, none, none, stick, none), new ItemStack(Items.IRON_PICKAXE)));
        add("iron_nugget_from_smelting", new SmeltingRecipe(Ingredient.of(Items.IRON_PICKAXE), new ItemStack(Items.IRON_NUGGET)));
        add("sugar_from_honey_bottle", new ShapelessRecipe(list(Ingredient.of(Items.HONEY_BOTTLE)), new ItemStack(Items.SUGAR, 3)));
        add("torch", new ShapedRecipe(1, 2, list(Ingredient.of(Items.COAL), stick), new ItemStack(Items.TORCH, 4)));
        add("netherite_pickaxe_smithing", new SmithingTransformRecipe(Ingredient.of(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE),
                Ingredient.of(Items.DIAMOND_PICKAXE), Ingredient.of(Items.NETHERITE_INGOT), new ItemStack(Items.NETHERITE_PICKAXE)));
        add("stone_bricks_from_stone_stonecutting", new StonecutterRecipe(Ingredient.of(Blocks.STONE), new ItemStack(Blocks.STONE_BRICKS)));
    }

    private static void add(String name, Recipe<?> recipe) {
        RECIPES.add(new RecipeHolder<>(ResourceLocation.withDefaultNamespace(name), recipe));
    }

    private static NonNullList<Ingredient> list(Ingredient... ingredients) {
        NonNullList<Ingredient> list = NonNullList.create();
        for (Ingredient i : ingredients) list.add(i);
        return list;
    }
}
