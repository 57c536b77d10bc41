// Stand-in for Minecraft's SmokingRecipe.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class SmokingRecipe extends AbstractCookingRecipe {
    /**
     * Holds no group, category, experience or cooking time.
     */
    public SmokingRecipe(Ingredient ingredient, ItemStack result) {
        super(RecipeType.SMOKING, ingredient, result);
    }
}
