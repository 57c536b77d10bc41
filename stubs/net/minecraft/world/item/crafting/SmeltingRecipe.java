// Stand-in for Minecraft's SmeltingRecipe.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class SmeltingRecipe extends AbstractCookingRecipe {
    /**
     * Holds no group, category, experience or cooking time.
     */
    public SmeltingRecipe(Ingredient ingredient, ItemStack result) {
        super(RecipeType.SMELTING, ingredient, result);
    }
}
