// Stand-in for Minecraft's CampfireCookingRecipe.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class CampfireCookingRecipe extends AbstractCookingRecipe {
    /**
     * Holds no group, category, experience or cooking time.
     */
    public CampfireCookingRecipe(Ingredient ingredient, ItemStack result) {
        super(RecipeType.CAMPFIRE_COOKING, ingredient, result);
    }
}
