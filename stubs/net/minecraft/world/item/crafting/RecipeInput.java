// Stand-in for Minecraft's RecipeInput: what a recipe is matched against (not matched by the stand-in).
package net.minecraft.world.item.crafting;

public interface RecipeInput {
}
