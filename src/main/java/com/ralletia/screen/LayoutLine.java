/*
 * Describes one line of a layout: its y position, its LineType, and nullable fields that hold
 * material lists, a machine name, a recipe with its output and quantity, or a tree node.
 */
package com.ralletia.screen;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

record LayoutLine(
    int y,
    LineType type,
    @Nullable List<RecipeTreeBuilder.RecipeNode> rawMaterials,
    @Nullable List<RecipeTreeBuilder.RecipeNode> intermMaterials,
    @Nullable String machineName,
    @Nullable Recipe<?> recipe,
    @Nullable ItemStack recipeOutput,
    int recipeQuantity,
    boolean hasAlternativeRecipes,
    @Nullable RecipeTreeBuilder.RecipeNode node
) {}
