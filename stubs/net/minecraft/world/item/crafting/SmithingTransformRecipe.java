// Stand-in for Minecraft's SmithingTransformRecipe: template, base and addition give the result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SmithingTransformRecipe implements SmithingRecipe {
    private final NonNullList<Ingredient> ingredients = NonNullList.create();
    private final ItemStack result;

    /**
     * Has no assemble, which in the game copies the base's components to the result.
     */
    public SmithingTransformRecipe(Ingredient template, Ingredient base, Ingredient addition, ItemStack result) {
        ingredients.add(template);
        ingredients.add(base);
        ingredients.add(addition);
        this.result = result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }
}
