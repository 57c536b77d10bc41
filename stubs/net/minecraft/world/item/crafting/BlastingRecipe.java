// Stand-in for Minecraft's BlastingRecipe.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class BlastingRecipe extends AbstractCookingRecipe {
    /**
     * Holds no group, category, experience or cooking time.
     */
    public BlastingRecipe(Ingredient ingredient, ItemStack result) {
        super(RecipeType.BLASTING, ingredient, result);
    }
}
