// Stand-in for Minecraft's AbstractCookingRecipe: a furnace-like recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractCookingRecipe extends SingleItemRecipe {
    protected AbstractCookingRecipe(RecipeType<?> type, Ingredient ingredient, ItemStack result) {
        super(type, ingredient, result);
    }
}
