/*
 * Builds ingredient trees for a recipe from the level's recipe manager, in two forms. Each public
 * entry point first rebuilds a map from each result item to every recipe that produces it. It then
 * walks the ingredients depth-first, using only the first listed alternative of each ingredient.
 * buildTree returns a flat, deduplicated list of TreeNode entries that follows each item's first
 * producer. buildRecursiveTree returns a nested RecipeNode tree whose quantities are scaled by
 * recipe yield, choosing each sub-recipe through getValidRecipe with exclusions, preferences and
 * cycle checks.
 */
package com.ralletia.screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.level.Level;

public class RecipeTreeBuilder {
    /**
     * Keys are recipe-type ids.
     */
    private static final Map<String, String> MACHINE_NAMES = new java.util.LinkedHashMap<>();
    static {
        MACHINE_NAMES.put("minecraft:crafting", "Crafting Table");
        MACHINE_NAMES.put("minecraft:smelting", "Furnace");
        MACHINE_NAMES.put("minecraft:blasting", "Blast Furnace");
        MACHINE_NAMES.put("minecraft:smoking", "Smoker");
        MACHINE_NAMES.put("minecraft:campfire_cooking", "Campfire");
        MACHINE_NAMES.put("minecraft:stonecutting", "Stonecutter");
        MACHINE_NAMES.put("minecraft:smithing", "Smithing Table");
    }

    // ── TreeNode ──────────────────────────────────────────────────────
    // depth=0 là nguyên liệu trực tiếp của recipe gốc, depth tăng dần về phía nguyên liệu thô
    public static class TreeNode {
        /**
         * Copy of the ingredient stack with its count set to the quantity at creation; deduplicate
         * keeps the first merged node's copy, so after merging only totalQuantity holds the sum.
         */
        public final ItemStack stack;
        public final int totalQuantity;
        public final int depth;
        /**
         * True when the item has no producer or was already visited in the same root ingredient's
         * walk, so a repeated craftable item is also marked raw.
         */
        public final boolean isRaw;
        @Nullable public final String machineType; // null nếu isRaw

        public TreeNode(ItemStack stack, int totalQuantity, int depth,
                        boolean isRaw, @Nullable String machineType) {
            this.stack         = stack;
            this.totalQuantity = totalQuantity;
            this.depth         = depth;
            this.isRaw         = isRaw;
            this.machineType   = machineType;
        }
    }

    // ── buildTree() ───────────────────────────────────────────────────
    public static List<TreeNode> buildTree(Level level, CraftingRecipe rootRecipe) {
        // Each root ingredient starts a fresh visited set, so an item under two root ingredients
        // is expanded in both. Every node starts with quantity 1 regardless of recipe yield or
        // slot count; quantities grow only when deduplicate merges nodes.
        RegistryAccess registries = level.registryAccess();
        RecipeManager  manager    = level.getRecipeManager();

        Map<Item, List<RecipeHolder<?>>> producerMap =
            buildProducerMap(manager, registries);

        List<TreeNode> nodes = new ArrayList<>();
        for (Ingredient ing : rootRecipe.getIngredients()) {
            if (ing.isEmpty()) continue;
            ItemStack[] stacks = ing.getItems();
            if (stacks.length == 0) continue;

            // Chỉ lấy item đầu tiên (đại diện) — tránh nổ tổ hợp
            addSubtree(stacks[0], 1, 0, new HashSet<>(),
                producerMap, registries, nodes);
        }
        // Merging runs after all root ingredients, so the same item at the same depth and machine
        // under two root ingredients becomes one entry with quantity 2.
        return deduplicate(nodes);
    }

    // ── RecipeNode — full sub-recipe tree ────────────────────────────
    public static class RecipeNode {
        /**
         * Count equals totalQuantity, the requested amount, not rounded up to whole crafts.
         */
        public final ItemStack stack;
        public final int totalQuantity;
        /**
         * Here depth 0 is the root recipe's result and its ingredients start at 1, unlike
         * TreeNode.
         */
        public final int depth;
        /**
         * True for leaves with no usable recipe or past the depth limit, and for nodes whose
         * recipe yielded no children; a repeat of an already expanded item is a leaf with isRaw
         * false and a null recipe.
         */
        public final boolean isRaw;
        @Nullable public final String machineType;
        @Nullable public final Recipe<?> recipe;
        public final List<RecipeNode> children;
        /**
         * True when more than one recipe produces the item, whether or not those recipes pass
         * getValidRecipe; depth-limit and no-producer leaves always carry false.
         */
        public final boolean hasAlternativeRecipes;

        public RecipeNode(ItemStack stack, int totalQuantity, int depth,
                          boolean isRaw, @Nullable String machineType,
                          @Nullable Recipe<?> recipe, List<RecipeNode> children,
                          boolean hasAlternativeRecipes) {
            this.stack = stack; this.totalQuantity = totalQuantity; this.depth = depth;
            this.isRaw = isRaw; this.machineType = machineType;
            this.recipe = recipe; this.children = children;
            this.hasAlternativeRecipes = hasAlternativeRecipes;
        }
    }

    /**
     * For smithing recipes it uses reflection to collect every public no-argument method that
     * returns an Ingredient or a present Optional holding one, and swallows invocation failures.
     * The JDK leaves getMethods order unspecified, so slot order follows the runtime. If nothing
     * is found, it falls back to getIngredients like every other recipe type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static NonNullList<Ingredient> getRecipeIngredients(Recipe<?> recipe) {
        // SmithingRecipe — lấy ingredient qua reflection
        if (recipe instanceof SmithingRecipe) {
            // Gom mọi method không tham số trả về Ingredient hoặc Optional chứa Ingredient
            List<Ingredient> list = new ArrayList<>();
            for (java.lang.reflect.Method m : recipe.getClass().getMethods()) {
                if (m.getParameterCount() != 0) continue;
                try {
                    // Optional<Ingredient>
                    if (m.getReturnType() == java.util.Optional.class) {
                        Object val = m.invoke(recipe);
                        if (val instanceof java.util.Optional<?> opt && opt.isPresent()
                                    && opt.get() instanceof Ingredient ing)
                                list.add(ing);
                    }
                    // Ingredient trực tiếp
                    else if (m.getReturnType() == Ingredient.class) {
                        Object val = m.invoke(recipe);
                        if (val instanceof Ingredient ing) list.add(ing);
                    }
                } catch (Exception ignored) {}
            }
            if (!list.isEmpty()) {
                NonNullList<Ingredient> nnList = NonNullList.create();
                nnList.addAll(list);
                return nnList;
            }
        }

        // CraftingRecipe / SmeltingRecipe / tất cả còn lại đều có getIngredients()
        return recipe.getIngredients();
    }

    // ── buildRecursiveTree() ──────────────────────────────────────────
    public static RecipeNode buildRecursiveTree(
            Level level,
            Recipe<?> rootRecipe,
            int desiredQuantity,
            Set<Item> excludedItems,
            Map<Item, ResourceLocation> preferredRecipes) {
        // desiredQuantity counts result items wanted. The root stack shows exactly that count,
        // while ingredient totals cover whole crafts.
        RegistryAccess registries = level.registryAccess();
        RecipeManager  manager    = level.getRecipeManager();

        Map<Item, List<RecipeHolder<?>>> producerMap =
            buildProducerMap(manager, registries);

        ItemStack rootResult = rootRecipe.getResultItem(registries);
        if (rootResult.isEmpty()) {
            return new RecipeNode(ItemStack.EMPTY, 0, 0, true, null, null, List.of(), false);
        }

        String rootMachine   = getMachineName(rootRecipe);
        int    rootYield     = Math.max(1, rootResult.getCount());
        // For example, 10 wanted from a recipe yielding 4 gives ceil(2.5) = 3 crafts. A request of
        // 0 gives 0 crafts, so every child is skipped and the root comes back raw.
        int    craftsNeeded  = (int) Math.ceil((double) desiredQuantity / rootYield);

        NonNullList<Ingredient> ingredients = getRecipeIngredients(rootRecipe);
        // Slots are counted per first-alternative item id plus its component string, so three
        // plank slots form one key with count 3, which 3 crafts then scale to 9. Insertion order
        // keeps the first-slot order.
        Map<String, Integer> ingredientTotals = new java.util.LinkedHashMap<>();
        for (Ingredient ing : ingredients) {
            if (ing.isEmpty()) continue;
            ItemStack[] stacks = ing.getItems();
            if (stacks.length == 0) continue;
            String key = BuiltInRegistries.ITEM.getKey(stacks[0].getItem()).toString() + stacks[0].getComponents().toString();
            ingredientTotals.merge(key, 1, Integer::sum);
        }
        for (Map.Entry<String, Integer> entry : ingredientTotals.entrySet()) {
            entry.setValue(entry.getValue() * craftsNeeded);
        }

        // visited holds only the current path from the root, because buildNode removes each item
        // after its subtree, so it detects cycles. expandedItems is never cleared, so each item's
        // recipe is expanded once in the whole tree.
        Set<Item> visited = new HashSet<>();
        Set<Item> expandedItems = new HashSet<>();
        // The root result counts as part of the path, so any sub-recipe that would consume it is
        // rejected as a cycle.
        visited.add(rootResult.getItem());

        List<RecipeNode> children = new ArrayList<>();
        for (Ingredient ing : ingredients) {
            if (ing.isEmpty()) continue;
            ItemStack[] stacks = ing.getItems();
            if (stacks.length == 0) continue;
            ItemStack rep = stacks[0];
            String key = BuiltInRegistries.ITEM.getKey(rep.getItem()).toString() + rep.getComponents().toString();
            int qty = ingredientTotals.getOrDefault(key, 0);
            if (qty <= 0) continue;
            // Zeroing the key after its first slot makes later slots with the same key skip,
            // giving one child per distinct key.
            ingredientTotals.put(key, 0);

            RecipeNode child = buildNode(rep, qty, 1,
                    visited, expandedItems,
                    producerMap, registries, excludedItems, preferredRecipes);
            children.add(child);
        }

        ItemStack display = rootResult.copy();
        display.setCount(desiredQuantity);
        boolean hasAlts = false;
        // Counts every producer of the root result, including the root recipe itself.
        List<RecipeHolder<?>> rootProds = producerMap.get(rootResult.getItem());
        if (rootProds != null && rootProds.size() > 1) hasAlts = true;
        return new RecipeNode(display, desiredQuantity, 0, children.isEmpty(), rootMachine, rootRecipe, children, hasAlts);
    }

    /**
     * Returns null when the item has no producers or is excluded, and the caller then shows it as
     * raw. A preferred recipe id found among the producers is returned without cycle or tool
     * checks.
     */
    private static RecipeHolder<?> getValidRecipe(
            Item currentItem,
            List<RecipeHolder<?>> producers,
            Set<Item> visited,
            Set<Item> excludedItems,
            Map<Item, ResourceLocation> preferredRecipes) {

        if (producers == null) return null;
        if (excludedItems.contains(currentItem)) return null;

        ResourceLocation pref = preferredRecipes.get(currentItem);
        if (pref != null) {
            for (RecipeHolder<?> h : producers) {
                if (h.id().equals(pref)) return h;
            }
        }

        List<RecipeHolder<?>> sorted =
            new ArrayList<>(producers);
        // List.sort is stable, so minecraft-namespace recipes come first, then smelting or
        // blasting before other types, and ties keep producer-map order.
        sorted.sort((a, b) -> {
            boolean aMC = a.id().getNamespace().equals("minecraft");
            boolean bMC = b.id().getNamespace().equals("minecraft");
            if (aMC != bMC) return Boolean.compare(bMC, aMC);
            
            boolean aSmelt = a.value() instanceof net.minecraft.world.item.crafting.SmeltingRecipe 
                          || a.value() instanceof net.minecraft.world.item.crafting.BlastingRecipe;
            boolean bSmelt = b.value() instanceof net.minecraft.world.item.crafting.SmeltingRecipe 
                          || b.value() instanceof net.minecraft.world.item.crafting.BlastingRecipe;
            if (aSmelt != bSmelt) return Boolean.compare(bSmelt, aSmelt);

            return 0;
        });

        for (RecipeHolder<?> holder : sorted) {
            if (holder.value().isSpecial()) continue;
            boolean isSmelting = holder.value() instanceof net.minecraft.world.item.crafting.SmeltingRecipe 
                              || holder.value() instanceof net.minecraft.world.item.crafting.BlastingRecipe;
            boolean hasCycle = false;
            boolean hasToolInput = false;

            NonNullList<Ingredient> ings = getRecipeIngredients(holder.value());
            for (Ingredient ing : ings) {
                if (ing.isEmpty()) continue;
                for (ItemStack stack : ing.getItems()) {
                    // A recipe is rejected when any alternative of any ingredient is on the
                    // current path or is the item itself, not only the first alternative the tree
                    // would use.
                    if (visited.contains(stack.getItem()) || stack.getItem() == currentItem) {
                        hasCycle = true;
                        break;
                    }
                    // Smelting or blasting recipes that accept a damageable item are rejected. The
                    // check sees only the alternatives examined before a cycle break.
                    if (isSmelting && stack.isDamageableItem()) {
                        hasToolInput = true;
                    }
                }
                if (hasCycle) break;
            }
            // The first sorted, non-special recipe that passes both checks wins.
            if (!hasToolInput && !hasCycle) return holder;
        }
        return null;
    }

    /**
     * Builds the node for desiredQuantity of the stack's item and recurses into the chosen
     * recipe's ingredients. visited and expandedItems are shared with every other call in the same
     * build.
     */
    private static RecipeNode buildNode(
            ItemStack stack, int desiredQuantity, int depth,
            Set<Item> visited,
            Set<Item> expandedItems,
            Map<Item, List<RecipeHolder<?>>> producerMap,
            RegistryAccess registries,
            Set<Item> excludedItems,
            Map<Item, ResourceLocation> preferredRecipes) {
        
        // Past depth 10 the item is shown as raw without looking at its recipes.
        if (depth > 10) {
            ItemStack display = stack.copy();
            display.setCount(desiredQuantity);
            return new RecipeNode(display, desiredQuantity, depth, true, null, null, List.of(), false);
        }

        Item item = stack.getItem();
        List<RecipeHolder<?>> producers = producerMap.get(item);
        boolean hasAlts = producers != null && producers.size() > 1;

        // A repeat of an item expanded elsewhere in this tree becomes a childless node. Its
        // ingredients appear only under the first expansion and are sized for that expansion's
        // quantity alone.
        if (expandedItems.contains(item)) {
            ItemStack display = stack.copy();
            display.setCount(desiredQuantity);
            return new RecipeNode(display, desiredQuantity, depth, false, null, null, List.of(), hasAlts);
        }

        if (producers == null || producers.isEmpty()) {
            ItemStack display = stack.copy();
            display.setCount(desiredQuantity);
            return new RecipeNode(display, desiredQuantity, depth, true, null, null, List.of(), false);
        }

        // Tìm công thức hợp lệ
        RecipeHolder<?> holder = getValidRecipe(
            item, producers, visited, excludedItems, preferredRecipes);

        if (holder == null) {
            // Coi như nguyên liệu thô vì không còn công thức nào dùng được (bị loại trừ, tạo vòng lặp hoặc cần công cụ)
            ItemStack display = stack.copy();
            display.setCount(desiredQuantity);
            return new RecipeNode(display, desiredQuantity, depth, true, null, null, List.of(), hasAlts);
        }

        // Marking the item before recursing puts it on the path for the children's cycle checks.
        visited.add(item);
        expandedItems.add(item);
        Recipe<?> recipe = holder.value();
        String machine = getMachineName(recipe);

        ItemStack recipeResult = recipe.getResultItem(registries);
        int recipeYield = Math.max(1, recipeResult.getCount());
        // For example, 5 wanted from a recipe yielding 4 gives 2 crafts, so each ingredient total
        // is doubled.
        int craftsNeeded = (int) Math.ceil((double) desiredQuantity / recipeYield);

        NonNullList<Ingredient> ings = getRecipeIngredients(recipe);
        Map<String, Integer> ingredientTotals = new java.util.LinkedHashMap<>();
        for (Ingredient ing : ings) {
            if (ing.isEmpty()) continue;
            ItemStack[] ingStacks = ing.getItems();
            if (ingStacks.length == 0) continue;
            String key = BuiltInRegistries.ITEM.getKey(ingStacks[0].getItem()).toString() + ingStacks[0].getComponents().toString();
            ingredientTotals.merge(key, 1, Integer::sum);
        }
        for (Map.Entry<String, Integer> entry : ingredientTotals.entrySet()) {
            entry.setValue(entry.getValue() * craftsNeeded);
        }

        List<RecipeNode> children = new ArrayList<>();
        for (Ingredient ing : ings) {
            if (ing.isEmpty()) continue;
            ItemStack[] ingStacks = ing.getItems();
            if (ingStacks.length == 0) continue;
            ItemStack rep = ingStacks[0];
            String key = BuiltInRegistries.ITEM.getKey(rep.getItem()).toString() + rep.getComponents().toString();
            int qty = ingredientTotals.getOrDefault(key, 0);
            if (qty <= 0) continue;
            ingredientTotals.put(key, 0);

            RecipeNode child = buildNode(rep, qty, depth + 1,
                    visited, expandedItems, producerMap, registries,
                    excludedItems, preferredRecipes);
            children.add(child);
        }

        // Removing the item after its children restores visited to the path, so a sibling branch
        // may meet it again; expandedItems still stops it from being expanded twice.
        visited.remove(item);
        ItemStack display = stack.copy();
        display.setCount(desiredQuantity);
        return new RecipeNode(display, desiredQuantity, depth, children.isEmpty(), machine, recipe, children, hasAlts);
    }

    /**
     * Returns every producer of the item, with no exclusion, cycle or special-recipe filtering,
     * reordered so minecraft-namespace recipes come first. An item with no producer yields an
     * empty list.
     */
    public static List<RecipeHolder<?>> getAllValidRecipes(
            Level level, Item item) {
        RegistryAccess registries = level.registryAccess();
        RecipeManager  manager    = level.getRecipeManager();
        Map<Item, List<RecipeHolder<?>>> producerMap = buildProducerMap(manager, registries);
        
        List<RecipeHolder<?>> producers = producerMap.get(item);
        if (producers == null) return List.of();

        List<RecipeHolder<?>> sorted =
            new ArrayList<>(producers);
        sorted.sort((a, b) -> {
            boolean aMC = a.id().getNamespace().equals("minecraft");
            boolean bMC = b.id().getNamespace().equals("minecraft");
            return Boolean.compare(bMC, aMC);
        });
        return sorted;
    }

    // ── Helpers ───────────────────────────────────────────────────────
    public static String getMachineName(Recipe<?> recipe) {
        // Returns null when the recipe type has no registry key or no entry in MACHINE_NAMES.
        ResourceLocation key = BuiltInRegistries.RECIPE_TYPE
            .getKey(recipe.getType());
        return key != null ? MACHINE_NAMES.get(key.toString()) : null;
    }

    /**
     * Scans all recipes on each call and groups them by result item in recipe-manager iteration
     * order. Recipes with an empty result are left out, so they never appear as producers.
     */
    private static Map<Item, List<RecipeHolder<?>>> buildProducerMap(
            RecipeManager manager, RegistryAccess registries) {
        Map<Item, List<RecipeHolder<?>>> map = new HashMap<>();
        for (RecipeHolder<?> holder : manager.getRecipes()) {
            Recipe<?> recipe = holder.value();
            ItemStack out = recipe.getResultItem(registries);
            if (!out.isEmpty())
                map.computeIfAbsent(out.getItem(), k -> new ArrayList<>())
                   .add(holder);
        }
        return map;
    }

    /**
     * Post-order walk: children are appended to out before their parent. visited is never cleared,
     * so any item met earlier in the same walk becomes a raw leaf. It always follows
     * producers.get(0), with no exclusion or validity checks, and passes quantity down unchanged.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addSubtree(
            ItemStack stack, int quantity, int depth,
            Set<Item> visited,
            Map<Item, List<RecipeHolder<?>>> producerMap,
            RegistryAccess registries,
            List<TreeNode> out) {

        // Past depth 10 no node is added at all for this item.
        if (depth > 10) return; // Max depth — tránh đệ quy vô hạn 

        Item item = stack.getItem();
        List<RecipeHolder<?>> producers = producerMap.get(item);

        // Không có recipe hoặc đã duyệt qua → nguyên liệu thô (leaf)
        boolean isRaw = (producers == null || producers.isEmpty()
                         || visited.contains(item));

        String machine = null;
        if (!isRaw) {
            visited.add(item);
            RecipeHolder<?> holder = producers.get(0); // lấy recipe đầu tiên
            Recipe<?> recipe = holder.value();
            machine = getMachineName(recipe);

            // Đệ quy vào từng ingredient — dùng getRecipeIngredients() (cả smithing)
            NonNullList<Ingredient> ings = getRecipeIngredients(recipe);
            for (Ingredient ing : ings) {
                if (ing.isEmpty()) continue;
                ItemStack[] ingStacks = ing.getItems();
                if (ingStacks.length == 0) continue;
                addSubtree(ingStacks[0], quantity, depth + 1,
                           visited, producerMap, registries, out);
            }
        }

        ItemStack display = stack.copy();
        display.setCount(quantity);
        out.add(new TreeNode(display, quantity, depth, isRaw, machine));
    }

    /**
     * The key combines item id, depth and machine name. Colliding nodes sum totalQuantity and keep
     * the first node's stack, depth, raw flag and machine; entries keep the order in which each
     * key first appeared.
     */
    private static List<TreeNode> deduplicate(List<TreeNode> raw) {
        Map<String, TreeNode> map = new java.util.LinkedHashMap<>();
        for (TreeNode node : raw) {
            String key = BuiltInRegistries.ITEM.getKey(node.stack.getItem())
                       + "|" + node.depth
                       + "|" + (node.machineType != null ? node.machineType : "");
            map.merge(key, node, (a, b) -> new TreeNode(a.stack,
                a.totalQuantity + b.totalQuantity, a.depth, a.isRaw, a.machineType));
        }
        return new ArrayList<>(map.values());
    }
}
