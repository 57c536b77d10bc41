/*
 * Checks RecipeTreeBuilder through its public entry points against the game's recipe book:
 * buildTree for the flat list ordered by depth, buildRecursiveTree for the nested tree, and
 * getMachineName for recipe types. Nested trees are compared as one-line strings made by shape, so
 * each assertion states the whole expected structure at once. Every test uses the inherited
 * server's level, except the depth test, which builds its own RecipeManager and ServerLevel.
 */
package com.ralletia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralletia.screen.RecipeTreeBuilder;
import com.ralletia.screen.RecipeTreeBuilder.RecipeNode;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Job 14 and the rules the recipe tree rests on, through the builder's public entry points. */
class RecipeTreeBuilderTest extends GameTestBase {
    /**
     * Uses the same vanilla recipe lookup as the screen tests; an unknown id throws
     * NoSuchElementException from orElseThrow.
     */
    static Recipe<?> recipe(String id) {
        return RecipeTreeScreenTest.recipe(id);
    }

    /**
     * Excluded items become raw leaves, and preferred maps an item to the recipe id to expand it
     * with, as the tests below show.
     */
    RecipeNode tree(Recipe<?> root, int qty, Set<Item> excluded, Map<Item, ResourceLocation> preferred) {
        return RecipeTreeBuilder.buildRecursiveTree(server.serverLevel, root, qty, excluded, preferred);
    }

    /**
     * A one-ingredient list, used to build one-input shapeless recipes.
     */
    static NonNullList<Ingredient> of(ItemLike item) {
        NonNullList<Ingredient> list = NonNullList.create();
        list.add(Ingredient.of(item));
        return list;
    }

    /** "id xN" per node, children in brackets; raw leaves end with "*". */
    static String shape(RecipeNode n) {
        // Uses the registry path, not a display name, so the expected strings hold in any
        // language; for example, a raw leaf of 3 coal prints as "coal x3*".
        String s = BuiltInRegistries.ITEM.getKey(n.stack.getItem()).getPath() + " x" + n.totalQuantity + (n.isRaw ? "*" : "");
        // Children are joined recursively in list order, so each assertion also fixes the order in
        // which the builder adds children.
        return n.children.isEmpty() ? s : s + n.children.stream().map(RecipeTreeBuilderTest::shape).collect(Collectors.joining(", ", " [", "]"));
    }

    @Test
    void flatTreeListsIngredientsBeforeTheirUsersMergingRepeats() {
        List<RecipeTreeBuilder.TreeNode> nodes =
                RecipeTreeBuilder.buildTree(server.serverLevel, (CraftingRecipe) recipe("chest"));
        // Eight plank slots (the empty centre skipped) collapse into one node per item and depth.
        assertEquals(List.of("oak_log d1 raw x8", "oak_planks d0 Crafting Table x8"),
                nodes.stream().map(n -> BuiltInRegistries.ITEM.getKey(n.stack.getItem()).getPath() + " d" + n.depth
                        + " " + (n.isRaw ? "raw" : n.machineType) + " x" + n.totalQuantity).toList());
    }

    @Test
    void craftCountsRoundUpToTheRecipeYield() {
        // 10 torches at 4 per craft: 3 crafts, so 3 coal and 3 sticks; 3 sticks at 4 per craft: 1 craft
        // of 2 planks; 2 planks at 4 per craft: 1 log.
        assertEquals("torch x10 [coal x3*, stick x3 [oak_planks x2 [oak_log x1*]]]",
                shape(tree(recipe("torch"), 10, Set.of(), Map.of())));
    }

    @Test
    void cycleBetweenIronBlockAndIngotIsCut() {
        // One craft of 9 ingots needs one iron block, and expanding that block would lead back to
        // ingots, so the block stays a raw leaf.
        RecipeNode root = tree(recipe("iron_ingot_from_iron_block"), 9, Set.of(), Map.of());
        assertEquals("iron_ingot x9 [iron_block x1*]", shape(root));
        // The cut shows as a null recipe on the child, not only as the raw marker.
        assertNull(root.children.getFirst().recipe);
    }

    @Test
    void preferredRecipeIsUsedUnlessTheItemIsExcluded() {
        ResourceLocation blasting = ResourceLocation.withDefaultNamespace("iron_ingot_from_blasting_raw_iron");
        // The block recipe needs 9 ingots, and its first child is that ingot node, built with the
        // preferred blasting recipe.
        RecipeNode ingot = tree(recipe("iron_block"), 1, Set.of(), Map.of(Items.IRON_INGOT, blasting)).children.getFirst();
        assertSame(recipe(blasting.getPath()), ingot.recipe);
        assertEquals("Blast Furnace", ingot.machineType);
        assertEquals("iron_ingot x9 [raw_iron x9*]", shape(ingot));

        // The same preference map is passed again, but exclusion wins and the ingot stays a raw
        // leaf.
        ingot = tree(recipe("iron_block"), 1, Set.of(Items.IRON_INGOT), Map.of(Items.IRON_INGOT, blasting)).children.getFirst();
        assertEquals("iron_ingot x9*", shape(ingot));
        assertNull(ingot.recipe);
        // Even unexpanded, the node still reports that other recipes exist for its item.
        assertTrue(ingot.hasAlternativeRecipes);
    }

    @Test
    void expansionStopsBelowDepthTen() {
        // A private recipe book with a 12-step chain: chain[i] is made from chain[i + 1].
        Item[] chain = {Items.COAL, Items.STICK, Items.TORCH, Items.RAW_IRON, Items.IRON_INGOT, Items.IRON_NUGGET,
                Items.NETHERITE_INGOT, Blocks.STONE.asItem(), Blocks.STONE_BRICKS.asItem(), Blocks.OAK_LOG.asItem(),
                Blocks.OAK_PLANKS.asItem(), Blocks.IRON_BLOCK.asItem(), Blocks.CHEST.asItem()};
        // A fresh RecipeManager holding only the 12 chain recipes, so no vanilla recipe offers a
        // shorter route.
        RecipeManager book = new RecipeManager();
        for (int i = 0; i + 1 < chain.length; i++) {
            book.add(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("test", "chain" + i),
                    new ShapelessRecipe(of(chain[i + 1]), new ItemStack(chain[i]))));
        }
        // The root is chain0, coal made from a stick.
        RecipeNode n = RecipeTreeBuilder.buildRecursiveTree(new ServerLevel(book),
                book.byKey(ResourceLocation.fromNamespaceAndPath("test", "chain0")).orElseThrow().value(), 1, Set.of(), Map.of());
        // Depths 1 through 10 are still expanded: each child is the next chain item and carries a
        // recipe.
        for (int depth = 1; depth <= 10; depth++) {
            n = n.children.getFirst();
            assertSame(chain[depth], n.stack.getItem());
            assertNotNull(n.recipe, "depth " + depth);
        }
        // The child at depth 11 is chain[11], the iron block, which is left raw even though
        // chain11 could make it from a chest.
        RecipeNode cut = n.children.getFirst();
        assertEquals(11, cut.depth);
        assertEquals("iron_block x1*", shape(cut));
        assertNull(cut.recipe);
    }

    @Test
    void smeltingRecipeThatTakesAToolIsNotUsed() {
        // The only producer of iron nuggets smelts an iron pickaxe, so the nugget stays raw.
        RecipeNode root = tree(new ShapelessRecipe(of(Items.IRON_NUGGET), new ItemStack(Items.COAL)), 1, Set.of(), Map.of());
        assertEquals("coal x1 [iron_nugget x1*]", shape(root));
    }

    @Test
    void machineNameFollowsTheRecipeType() {
        // Each recipe type maps to one fixed machine name: crafting, smelting, blasting, smithing
        // and stonecutting.
        assertEquals("Crafting Table", RecipeTreeBuilder.getMachineName(recipe("stick")));
        assertEquals("Furnace", RecipeTreeBuilder.getMachineName(recipe("iron_ingot_from_smelting_raw_iron")));
        assertEquals("Blast Furnace", RecipeTreeBuilder.getMachineName(recipe("iron_ingot_from_blasting_raw_iron")));
        assertEquals("Smithing Table", RecipeTreeBuilder.getMachineName(recipe("netherite_pickaxe_smithing")));
        assertEquals("Stonecutter", RecipeTreeBuilder.getMachineName(recipe("stone_bricks_from_stone_stonecutting")));
    }
}
