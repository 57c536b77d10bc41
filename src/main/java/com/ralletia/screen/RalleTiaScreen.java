package com.ralletia.screen;

import com.ralletia.block.entity.RalleTiaBlockEntity;
import com.ralletia.menu.RalleTiaMenu;
import com.ralletia.network.AddToHistoryPayload;
import com.ralletia.network.CraftPayload;
import com.ralletia.network.SetSelectedRecipePayload;
import com.ralletia.network.ToggleFavoritePayload;
import com.ralletia.network.UpdateAutoCraftPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class RalleTiaScreen extends AbstractContainerScreen<RalleTiaMenu> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("ralletia", "textures/gui/smart_crafter.png");

    // Vanilla container texture
    private static final ResourceLocation VANILLA_CONTAINER =
            ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");

    // Dimensiones de la GUI
    private static final int GUI_WIDTH = 176;
    /**
     * 250 = 154 rows of machine area + 96 rows of vanilla inventory strip, matching the two
     * background blits.
     */
    private static final int GUI_HEIGHT = 250;
    private static final int MACHINE_AREA_HEIGHT = 154;

    // UI
    private EditBox searchBox;
    private Button craftButton;       // Botón Craft
    private Button treeButton;        // Botón Tree
    private Button favoritesButton;   // Botón Favoritos (estrella)
    private Button historyButton;     // Botón Historial (reloj)
    private Button fixarButton;       // Botón Fixar (auto-craft lock)

    // Estado de búsqueda
    private String currentSearch = "";
    /**
     * An empty list means no result rows are drawn, and Craft, Tree and Fixar become visible
     * again.
     */
    private List<RecipeSearchResult> searchResults = List.of();
    private @Nullable ResourceLocation selectedRecipeId = null;
    private boolean selectedIsCraftingRecipe = false; // Solo guardamos un flag ligero
    private ItemStack resultStack = ItemStack.EMPTY;
    
    // Plano de recipe
    private final ItemStack[][] recipeGrid = new ItemStack[3][3]; // El diseño de crafteo 3x3
    
    // Scroll
    private int scrollOffset = 0;
    
    // Anti-spam del botón Craft
    private long lastCraftClick = 0;
    
    // Favoritos e historial
    private boolean showFavoritesOnly = false;
    private boolean showHistoryPanel = false;
    private boolean showConfigPanel = false; // Panel de configuración de auto-craft
    /**
     * Mirrors of the block entity's lists, replaced on every init. History is kept newest-first
     * and capped at 20.
     */
    private Set<ResourceLocation> favorites = new HashSet<>();
    private List<ResourceLocation> history = new ArrayList<>();
    
    // Auto-craft config
    private int redstoneMode = 0; // 0=ignore, 1=active, 2=pulse
    private boolean redstonePolarity = false; // false=positive, true=negative
    private boolean autoCraft = false; // auto-craft enable/disable
    /**
     * Strings must match the dirs arrays used in renderBg and mouseClicked.
     */
    private @Nullable String outputDirection = null; // "top", "bottom", "left", "right", "front", "back"
    private final Set<String> inputDirections = new HashSet<>(); // Directions for input items
    private boolean showInputDirections = false; // gear input expanded
    private boolean showOutputDirections = false; // gear output expanded
    
    // Flag to suppress search logic
    private boolean selectingRecipe = false;
    
    // Auto-craft lock (fixar receta) - botón Fixar
    private boolean autoCraftLocked = false;
    private boolean craftingActive = false;
    /**
     * Refreshed every tick in containerTick. The bar itself is drawn from the anchor pair below.
     */
    private long serverAutoCraftTimer = 0; // Cached timer from server for smooth rendering
    private int serverAutoCraftIntervalTicks = 40;
    
    // Timestamp for smooth lerp extrapolation between server syncs
    private long lastTimerSyncTime = 0;
    private long lastTimerSyncValue = 0;

    /**
     * Sizes must be set before init so super.init centres the GUI on 176 × 250.
     */
    public RalleTiaScreen(RalleTiaMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        imageWidth = GUI_WIDTH;
        imageHeight = GUI_HEIGHT; // Altura con texto abajo de la recipe
    }
    
    /**
     * Always 0 here. Every relX in init, renderBg and mouseClicked adds it, as does renderLabels,
     * so changing it moves drawing and hit areas together.
     */
    private int getConfigOffset() {
        // No offset needed since config panel uses negative X coordinate
        return 0;
    }

    @Override
    protected void init() {
        // Limpiar widgets antes de llamar a super para evitar duplicados
        clearWidgets();
        
        super.init();
        
        // Posición con el offset de configuración
        int configOffset = getConfigOffset();
        // Centres the image. When the history panel widens imageWidth from 176 to 330, the main
        // area shifts left by 77. Example: a screen width of 480 gives relX 152, or 75 with the
        // panel open.
        int relX = (width - imageWidth) / 2 + configOffset;
        int relY = (height - imageHeight) / 2;

        // Barra de búsqueda
        searchBox = new EditBox(font, relX + 109, relY + 6, 61, 14,
                Component.translatable("gui.ralletia.search"));
        // Queries longer than 64 characters are cut off by the box.
        searchBox.setMaxLength(64);
        searchBox.setBordered(true);
        searchBox.setResponder(this::onSearchChanged);
        addRenderableWidget(searchBox);

        // Botón "Craft" de color rojo
        craftButton = new ColoredButton(
                relX + 7,
                relY + 26,
                32,
                44,
                Component.translatable("gui.ralletia.craft"),
                btn -> sendCraftPacket(),
                0xFFB91C1C,  // cara roja
                0xFFF87171,  // highlight superior
                0xFF7F1D1D,  // sombra inferior
                0xFFDC2626,  // cara hover
                0xFFFCA5A5   // highlight hover
        );
        addRenderableWidget(craftButton);

        // Botón "Tree" - a la derecha, arriba
        treeButton = new ColoredButton(
                relX + 120,
                relY + 24,
                50,
                20,
                Component.translatable("gui.ralletia.tree"),
                btn -> openRecipeTree(),
                0xFF15803D,  // Verde (cara)
                0xFF4ADE80,  // Highlight superior
                0xFF14532D,  // Sombra inferior
                0xFF16A34A,  // Cara hover
                0xFF86EFAC   // Highlight hover
        );
        addRenderableWidget(treeButton);

        // Botón "Favoritos" - a la derecha, posición Y=46, X=120
        favoritesButton = new ColoredButton(
                relX + 120,
                relY + 46,
                24,
                18,
                Component.literal("\u2605"),
                btn -> toggleFavoritesFilter(),
                0xFF85450B,  // Cara normal (marrón dorado)
                0xFFFFD700,  // Highlight superior (oro)
                0xFF5C3306,  // Sombra inferior (marrón oscuro)
                0xFFB8860B,  // Cara hover
                0xFFFFE44D   // Highlight hover (oro brillante)
        );
        addRenderableWidget(favoritesButton);
        
        // Botón "Historial" - a la derecha, posición Y=46, X=146
        historyButton = new ColoredButton(
                relX + 146,
                relY + 46,
                24,
                18,
                Component.literal("\u23f0"),
                btn -> toggleHistoryPanel(),
                0xFF1E3A5F,  // Cara normal (azul oscuro)
                0xFF4A9BD9,  // Highlight superior (azul claro)
                0xFF0F2744,  // Sombra inferior (azul muy oscuro)
                0xFF2563EB,  // Cara hover
                0xFF60A5FA   // Highlight hover (azul brillante)
        );
        addRenderableWidget(historyButton);
        
        // Botón Config - a la derecha, posición Y=66, X=120
        Button configButton = new ColoredButton(
                relX + 120,
                relY + 66,
                50,
                18,
                Component.literal("Config"),
                btn -> toggleConfigPanel(),
                0xFF4A4A4A,  // Cara normal (gris oscuro)
                0xFF888888,  // Highlight superior (gris claro)
                0xFF333333,  // Sombra inferior (gris muy oscuro)
                0xFF666666,  // Cara hover
                0xFFAAAAAA   // Highlight hover (gris brillante)
        ) {
            // Shows the tooltip while the button is hovered or focused, drawn as part of the
            // button's own render.
            @Override
            public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                super.renderWidget(guiGraphics, mouseX, mouseY, partialTick);
                // Add tooltip on hover
                if (isHoveredOrFocused()) {
                    guiGraphics.renderTooltip(RalleTiaScreen.this.font, Component.translatable("gui.ralletia.config.tooltip"), mouseX, mouseY);
                }
            }
        };
        addRenderableWidget(configButton);
        
        // Cargar favoritos e historial
        loadFavoritesAndHistory();
        
        // Botón "Fixar" - debajo del botón Craft
        fixarButton = new ColoredButton(
                relX + 7,
                relY + 72,
                32,
                14,
                Component.literal(autoCraftLocked ? "ON" : "OFF"),
                btn -> toggleAutoCraftLock(),
                autoCraftLocked ? 0xFF15803D : 0xFF4A4A4A,  // Cara normal
                autoCraftLocked ? 0xFF4ADE80 : 0xFF888888,  // Highlight superior
                autoCraftLocked ? 0xFF14532D : 0xFF333333,  // Sombra inferior
                autoCraftLocked ? 0xFF16A34A : 0xFF666666,  // Cara hover
                autoCraftLocked ? 0xFF86EFAC : 0xFFAAAAAA   // Highlight hover
        );
        addRenderableWidget(fixarButton);
        
    }
    
    private void loadFavoritesAndHistory() {
        if (minecraft == null || minecraft.level == null) return;
        BlockEntity be = menu.getBlockEntity();
        if (!(be instanceof RalleTiaBlockEntity ralleTia)) return;
        
        // Cargar desde el BlockEntity
        favorites.clear();
        favorites.addAll(ralleTia.getFavorites());
        history.clear();
        history.addAll(ralleTia.getHistory());
        
        // Cargar config de auto-craft
        redstoneMode = ralleTia.getRedstoneMode();
        redstonePolarity = ralleTia.getRedstonePolarity();
        autoCraft = ralleTia.isAutoCraft();
        autoCraftLocked = ralleTia.isAutoCraftLocked();
        craftingActive = ralleTia.isCraftingActive();
        serverAutoCraftTimer = ralleTia.getAutoCraftTimer();
        serverAutoCraftIntervalTicks = ralleTia.getAutoCraftIntervalTicks();
        inputDirections.clear();
        inputDirections.addAll(ralleTia.getInputSides());
        outputDirection = ralleTia.getOutputDirection();
        
        // Restaurar receta persistida si existe
        ResourceLocation savedRecipeId = ralleTia.getSelectedRecipeId();
        // If the saved id no longer resolves, or its recipe has an empty output, the selection is
        // left as it was. It is restored only while nothing is selected, so a rerun of init keeps
        // the current selection.
        if (savedRecipeId != null && selectedRecipeId == null) {
            RecipeManager recipeManager = minecraft.level.getRecipeManager();
            RegistryAccess registries = minecraft.level.registryAccess();
            
            Optional<RecipeHolder<?>> holder = 
                    recipeManager.byKey(savedRecipeId);
            
            if (holder.isPresent()) {
                Recipe<?> recipe = holder.get().value();
                ItemStack output = recipe.getResultItem(registries);
                if (!output.isEmpty()) {
                    // Only RecipeType.CRAFTING recipes enable the Craft and Fixar buttons. Other
                    // types can be viewed but not crafted.
                    boolean isCraftingType = recipe.getType() == RecipeType.CRAFTING;
                    selectRecipe(new RecipeSearchResult(
                            savedRecipeId,
                            output,
                            RecipeTreeBuilder.getRecipeIngredients(recipe),
                            recipe,
                            isCraftingType
                    ));
                }
            }
        }
    }
    
    /**
     * Sends the whole auto-craft configuration on every change, not just the field that changed.
     * Callers have already changed the local field, so with no connection the screen shows a state
     * the server never received.
     */
    private void sendAutoCraftUpdate() {
        if (minecraft.getConnection() == null) return;
        
        minecraft.getConnection().send(new ServerboundCustomPayloadPacket(
                new UpdateAutoCraftPayload(
                        menu.getBlockEntity().getBlockPos(),
                        redstoneMode,
                        redstonePolarity,
                        autoCraft,
                        autoCraftLocked,
                        new ArrayList<>(inputDirections),
                        outputDirection
                )
        ));
    }
    
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape is checked first so it closes the screen even while typing.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        
        // While the box has focus it receives every other key, so the inventory key types into the
        // box instead of closing the screen.
        if (searchBox.isFocused()) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                onSearchConfirmed();
                return true;
            }
            return searchBox.keyPressed(keyCode, scanCode, modifiers);
        }
        
        // Check for E key to close inventory
        if (minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
    
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (searchBox.isFocused()) {
            return searchBox.charTyped(codePoint, modifiers);
        }
        return super.charTyped(codePoint, modifiers);
    }
    
    private void toggleFavoritesFilter() {
        showFavoritesOnly = !showFavoritesOnly;
        // Si mostramos favoritos, cerramos historial
        if (showFavoritesOnly) {
            showHistoryPanel = false;
            recalcSize();
        }
        // Sin búsqueda ni filtro de favoritos no hay resultados
        if (currentSearch.isEmpty() && !showFavoritesOnly) {
            searchResults = List.of();
        } else {
            performSearch();
        }
    }
    
    private void toggleHistoryPanel() {
        showHistoryPanel = !showHistoryPanel;
        // Si mostramos historial, cerramos favoritos
        if (showHistoryPanel) {
            showFavoritesOnly = false;
        }
        // Recalcular ancho con panel de historial (a la derecha)
        recalcSize();
    }
    
    /**
     * The config panel is drawn left of relX, outside imageWidth, so toggling it never changes the
     * width and never triggers init.
     */
    private void toggleConfigPanel() {
        showConfigPanel = !showConfigPanel;
        // Recalcular tamaño
        recalcSize();
    }
    
    /**
     * 154 is the 150-pixel history panel plus a 4-pixel gap. Widgets are rebuilt only when the
     * width actually changes, that is between 176 and 330.
     */
    private void recalcSize() {
        int extra = 0;
        if (showHistoryPanel) extra += 154; // ancho panel historial (150 + 4)
        boolean widthChanged = imageWidth != GUI_WIDTH + extra;
        imageWidth = GUI_WIDTH + extra;
        
        if (widthChanged) {
            init(); // re-posicionar widgets si cambia el tamaño
        }
    }
    
    /**
     * The local set flips immediately, independent of the server. The next init replaces it with
     * whatever the block entity holds.
     */
    private void toggleFavorite(ResourceLocation itemId) {
        // Enviar toggle al servidor
        if (minecraft.getConnection() != null) {
            minecraft.getConnection().send(new ServerboundCustomPayloadPacket(
                    new ToggleFavoritePayload(menu.getBlockEntity().getBlockPos(), itemId)
            ));
        }
        
        // Actualizar estado local inmediatamente para feedback visual
        if (favorites.contains(itemId)) {
            favorites.remove(itemId);
        } else {
            favorites.add(itemId);
        }
    }
    
    /**
     * Moves the id to the front, removing any earlier copy, and keeps at most 20 entries. Example:
     * [a, b, c] plus b gives [b, a, c].
     */
    private void addToHistory(ResourceLocation itemId) {
        // Enviar al servidor
        if (minecraft.getConnection() != null) {
            minecraft.getConnection().send(new ServerboundCustomPayloadPacket(
                    new AddToHistoryPayload(menu.getBlockEntity().getBlockPos(), itemId)
            ));
        }
        
        // Actualizar historial local
        history.remove(itemId);
        history.addFirst(itemId);
        // mantener solo los últimos 20
        while (history.size() > 20) {
            history.removeLast();
        }
    }
    
    private boolean isFavorite(ResourceLocation itemId) {
        return favorites.contains(itemId);
    }
    
    /**
     * Only the label text changes here. The button's colours were fixed from autoCraftLocked when
     * init last built it.
     */
    private void toggleAutoCraftLock() {
        autoCraftLocked = !autoCraftLocked;
        sendAutoCraftUpdate();
        fixarButton.setMessage(Component.literal(autoCraftLocked ? "ON" : "OFF"));
    }

    // ── Lógica de búsqueda ──────────────────────────────────────────

    private void onSearchChanged(String query) {
        if (selectingRecipe) return; // Ignore if we're clearing due to recipe selection
        
        // The query is trimmed and lowercased once here. performSearch compares it against
        // lowercased names and ids.
        currentSearch = query.trim().toLowerCase();
        // The scroll resets so the offset never points past the end of the new list.
        scrollOffset = 0;
        
        if (currentSearch.isEmpty() && !showFavoritesOnly) {
            searchResults = List.of();
            return;
        }
        performSearch();
    }
    
    /**
     * Enter picks the first sorted result. With no results it does nothing and focus stays in the
     * box.
     */
    private void onSearchConfirmed() {
        if (!searchResults.isEmpty()) {
            selectRecipe(searchResults.getFirst());
            searchBox.setFocused(false);
        }
    }

    /**
     * Scans every recipe on each call, so the cost grows with the number of loaded recipes.
     */
    private void performSearch() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        RecipeManager recipeManager = mc.level.getRecipeManager();
        RegistryAccess registries = mc.level.registryAccess();

        // '#' searches item tags, '@' searches the item id namespace, and the prefix is stripped
        // from the query.
        boolean isTagSearch = currentSearch.startsWith("#");
        boolean isModSearch = currentSearch.startsWith("@");
        String query = (isTagSearch || isModSearch) ? currentSearch.substring(1) : currentSearch;

        List<RecipeSearchResult> results = new ArrayList<>();
        Set<ResourceLocation> seen = new HashSet<>();

        for (RecipeHolder<?> holder : recipeManager.getRecipes()) {
            Recipe<?> recipe = holder.value();
            ItemStack output = recipe.getResultItem(registries);
            if (output.isEmpty()) continue;

            ResourceLocation recipeId = holder.id();
            // seen drops any recipe id already added during this scan.
            if (seen.contains(recipeId)) continue;
            seen.add(recipeId);

            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(output.getItem());
            String itemName = output.getHoverName().getString().toLowerCase();
            boolean matches = false;

            // Filtro de favoritos
            if (showFavoritesOnly && !isFavorite(itemId)) {
                continue;
            }

            // An empty query can only reach here with the favourites filter on, and then every
            // favourite is listed.
            if (currentSearch.isEmpty()) {
                // Mostrar todos los favoritos si no hay búsqueda
                matches = true;
            } else if (isTagSearch) {
                // Búsqueda por tag: buscar tags que contengan el texto (con o sin #)
                // Permite buscar "#forge:ingots/gold" o "forge:ingots/gold" o "ingots/gold"
                String searchTag = query.startsWith("#") ? query.substring(1) : query;
                String tagQuery = searchTag.toLowerCase();
                matches = output.getTags().anyMatch(tagKey -> {
                    String tagPath = tagKey.location().getPath().toLowerCase();
                    String tagNamespace = tagKey.location().getNamespace().toLowerCase();
                    // Buscar en el path del tag o en el namespace:path
                    String fullTag = tagNamespace + ":" + tagPath;
                    // Example: "ingots/gold" matches on the path alone, while "c:ingots" needs the
                    // namespace:path form.
                    return tagPath.contains(tagQuery) || fullTag.contains(tagQuery);
                });
            } else if (isModSearch) {
                // Substring of the namespace, so "@mine" matches "minecraft".
                matches = itemId.getNamespace().contains(query);
            } else {
                matches = itemName.contains(query) || itemId.toString().contains(query);
            }

            if (matches) {
                boolean isCraftingType = recipe.getType() == RecipeType.CRAFTING;
                results.add(new RecipeSearchResult(
                        recipeId,
                        output,
                        RecipeTreeBuilder.getRecipeIngredients(recipe),
                        recipe,
                        isCraftingType
                ));
            }
        }

        // Sorted by display name using String ordering, which is case-sensitive. The sort is
        // stable, so ties keep scan order.
        results.sort(Comparator.comparing(r -> r.result.getHoverName().getString()));
        searchResults = results;
    }

    private void selectRecipe(RecipeSearchResult result) {
        selectedRecipeId = result.recipeId;
        selectedIsCraftingRecipe = result.isCraftingRecipe;
        // A copy, so decorating or modifying the shown stack leaves the search result's stack
        // untouched.
        resultStack = result.result.copy();
        
        // Sync selected recipe to the block entity so it is restored later
        BlockEntity be = menu.getBlockEntity();
        // The selection is sent only when the menu's block entity is a RalleTiaBlockEntity and
        // a connection exists. The local selection changes either way.
        if (be instanceof RalleTiaBlockEntity sc && minecraft.getConnection() != null) {
            minecraft.getConnection().send(new ServerboundCustomPayloadPacket(
                    new SetSelectedRecipePayload(sc.getBlockPos(), result.recipeId)
            ));
        }
        
        // Añadir al historial
        addToHistory(BuiltInRegistries.ITEM.getKey(result.result.getItem()));
        
        // Limpiar la cuadrícula de la recipe antes de llenarla
        for (int r = 0; r < 3; r++) {
            // Nulls mark empty cells, so the previous recipe's items don't remain where the new
            // recipe has gaps.
            Arrays.fill(recipeGrid[r], null);
        }
        
        // Reconstruir el diseño de crafteo
        NonNullList<Ingredient> ingredients = result.ingredients;
        
        // Shaped ingredients are stored row-major with the recipe's own width. Example: w = 2, row
        // 2, col 1 gives idx 5. Rows and columns beyond 3 are not drawn.
        if (result.recipe instanceof ShapedRecipe shaped) {
            int w = shaped.getWidth();
            int h = shaped.getHeight();
            for (int row = 0; row < h && row < 3; row++) {
                for (int col = 0; col < w && col < 3; col++) {
                    int idx = row * w + col;
                    if (idx < ingredients.size()) {
                        Ingredient ing = ingredients.get(idx);
                        if (!ing.isEmpty()) {
                            // Only the first matching item of each ingredient is shown, and its
                            // stack count becomes the required quantity drawn in the cell.
                            ItemStack[] stacks = ing.getItems();
                            if (stacks.length > 0) recipeGrid[row][col] = stacks[0].copy();
                        }
                    }
                }
            }
        } else {
            // Shapeless: llenar secuencialmente
            for (int i = 0; i < ingredients.size() && i < 9; i++) {
                Ingredient ing = ingredients.get(i);
                if (!ing.isEmpty()) {
                    ItemStack[] stacks = ing.getItems();
                    if (stacks.length > 0) recipeGrid[i / 3][i % 3] = stacks[0].copy();
                }
            }
        }

        // Limpiar búsqueda después de confirmar
        searchBox.setFocused(false);
        currentSearch = ""; 
        searchResults = List.of();
        
        // Limpiar la caja de búsqueda visualmente sin disparar el responder
        selectingRecipe = true;
        searchBox.setValue("");
        selectingRecipe = false;
    }
    
    /**
     * The timestamp is updated before the connection and recipe checks, so any click within 200 ms
     * of the previous click is dropped, even if that previous click sent nothing.
     */
    private void sendCraftPacket() {
        // Anti-spam (throttle de 200ms para la GUI)
        if (System.currentTimeMillis() - lastCraftClick < 200) return;
        lastCraftClick = System.currentTimeMillis();
        
        if (minecraft.getConnection() == null) return;
        if (selectedRecipeId == null) return;
        
        // Non-crafting recipes send nothing. Both Craft and Fixar are also inactive for them in
        // renderBg.
        if (selectedIsCraftingRecipe) {
            // Crafteo usual (inmediato)
            minecraft.getConnection().send(new ServerboundCustomPayloadPacket(
                    new CraftPayload(menu.getBlockEntity().getBlockPos(), selectedRecipeId)
            ));
        }
    }

    /**
     * The recipe is looked up again by id when the tree opens. If it no longer exists, nothing
     * happens and this screen stays open.
     */
    private void openRecipeTree() {
        if (selectedRecipeId == null || minecraft.level == null) return;
        
        // Resolver la receta on-demand al abrir el tree
        RecipeManager recipeManager = minecraft.level.getRecipeManager();
        Optional<RecipeHolder<?>> holder =
                recipeManager.byKey(selectedRecipeId);
        if (holder.isEmpty()) return;
        
        minecraft.setScreen(new RecipeTreeScreen(holder.get().value()));
    }

    // ── Helpers de inventario ───────────────────────────────────────
    private int countInPlayerInventory(Item item) {
        if (minecraft.player == null) return 0;
        int count = 0;
        // Solo inventario principal y mano secundaria, NO armadura
        for (ItemStack stack : minecraft.player.getInventory().items) {
            if (stack.is(item)) count += stack.getCount();
        }
        for (ItemStack stack : minecraft.player.getInventory().offhand) {
            if (stack.is(item)) count += stack.getCount();
        }
        return count;
    }
    

    private boolean playerHasEnough(ItemStack ingredient) {
        // An empty ingredient always counts as satisfied.
        return ingredient.isEmpty() || countInPlayerInventory(ingredient.getItem()) >= ingredient.getCount();
    }

    // ── Renderizado del fondo ───────────────────────────────────────

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Usar el offset de configuración para posicionar
        int configOffset = getConfigOffset();
        int relX = (width - imageWidth) / 2 + configOffset;
        int relY = (height - imageHeight) / 2;
        
        // Snapshot of player inventory for recipe preview (so we don't modify real inventory while rendering)
        // Also include surrounding inventories
        Map<Item, Integer> tempInventory = new HashMap<>();
        if (minecraft.player != null) {
            // Copy player inventory
            for (ItemStack invStack : minecraft.player.getInventory().items) {
                if (!invStack.isEmpty()) {
                    tempInventory.put(invStack.getItem(),
                            tempInventory.getOrDefault(invStack.getItem(), 0) + invStack.getCount());
                }
            }
            for (ItemStack invStack : minecraft.player.getInventory().offhand) {
                if (!invStack.isEmpty()) {
                    tempInventory.put(invStack.getItem(),
                            tempInventory.getOrDefault(invStack.getItem(), 0) + invStack.getCount());
                }
            }
            
            // Also add items from surrounding inventories
            if (minecraft.level != null) {
                BlockPos bePos = menu.getBlockEntity().getBlockPos();
                // Each neighbour is queried on the side that faces this block, hence
                // dir.getOpposite().
                for (Direction dir : Direction.values()) {
                    BlockPos adjPos = bePos.relative(dir);
                    BlockEntity adjBe = minecraft.level.getBlockEntity(adjPos);
                    if (adjBe != null) {
                        try {
                            IItemHandler handler = Capabilities.ItemHandler.BLOCK.getCapability(
                                    minecraft.level, adjPos, minecraft.level.getBlockState(adjPos), adjBe, dir.getOpposite()
                            );
                            if (handler != null) {
                                for (int s = 0; s < handler.getSlots(); s++) {
                                    ItemStack stack = handler.getStackInSlot(s);
                                    if (!stack.isEmpty()) {
                                        tempInventory.put(stack.getItem(),
                                                tempInventory.getOrDefault(stack.getItem(), 0) + stack.getCount());
                                    }
                                }
                                // Already counted via the item handler
                                continue;
                            }
                        } catch (Exception e) {
                            // Ignore errors
                        }
                        
                        if (adjBe instanceof Container adjContainer) {
                            for (int s = 0; s < adjContainer.getContainerSize(); s++) {
                                ItemStack stack = adjContainer.getItem(s);
                                if (!stack.isEmpty()) {
                                    tempInventory.put(stack.getItem(),
                                            tempInventory.getOrDefault(stack.getItem(), 0) + stack.getCount());
                                }
                            }
                        }
                    }
                }
            }
        }

        // Fondo con la textura vanilla de container
        // Dibujar fondo vanilla para toda la altura
        guiGraphics.blit(VANILLA_CONTAINER, relX, relY, 0, 0, GUI_WIDTH, MACHINE_AREA_HEIGHT, 256, 256);
        guiGraphics.blit(VANILLA_CONTAINER, relX, relY + MACHINE_AREA_HEIGHT, 0, 126, GUI_WIDTH, 96, 256, 256);
        // Dibujar nuestra textura encima de la parte superior
        guiGraphics.blit(TEXTURE, relX, relY, 0, 0, GUI_WIDTH, MACHINE_AREA_HEIGHT, 256, 256);

        boolean hasRecipe = selectedRecipeId != null && !resultStack.isEmpty();
        boolean canCraft = hasRecipe && selectedIsCraftingRecipe;
        boolean showingSearch = !searchResults.isEmpty();

            // Button state is recomputed every frame because it depends on the search list and the
            // selection, which change outside init.
            if (craftButton != null) {
                craftButton.active = canCraft; // Solo activo si hay receta de crafteo seleccionada
                craftButton.visible = !showingSearch;
            }
            if (treeButton != null) {
                treeButton.active = hasRecipe; // Árbol desactivado si no hay receta
                treeButton.visible = !showingSearch;
            }

            // Efecto visual "activo" para el botón Favoritos
            if (showFavoritesOnly && favoritesButton != null) {
                int bx = favoritesButton.getX();
                int by = favoritesButton.getY();
                int bw = favoritesButton.getWidth();
                int bh = favoritesButton.getHeight();
                int activeGlow = 0xFFFFD700; // dorado
                guiGraphics.fill(bx, by, bx + bw, by + 1, activeGlow);
                guiGraphics.fill(bx, by + bh - 1, bx + bw, by + bh, activeGlow);
                guiGraphics.fill(bx, by, bx + 1, by + bh, activeGlow);
                guiGraphics.fill(bx + bw - 1, by, bx + bw, by + bh, activeGlow);
            }
            
            // Efecto visual "activo" para el botón Historial
            if (showHistoryPanel && historyButton != null) {
                int bx = historyButton.getX();
                int by = historyButton.getY();
                int bw = historyButton.getWidth();
                int bh = historyButton.getHeight();
                int activeGlow = 0xFF4A9BD9; // azul claro
                guiGraphics.fill(bx, by, bx + bw, by + 1, activeGlow);
                guiGraphics.fill(bx, by + bh - 1, bx + bw, by + bh, activeGlow);
                guiGraphics.fill(bx, by, bx + 1, by + bh, activeGlow);
                guiGraphics.fill(bx + bw - 1, by, bx + bw, by + bh, activeGlow);
            }
            
            // Estado del botón fixar (auto-craft lock)
            if (fixarButton != null) {
                fixarButton.active = selectedRecipeId != null && selectedIsCraftingRecipe; // Solo activo si hay receta
                fixarButton.visible = !showingSearch;
            }
        
        // Slot de resultado (grande)
            int resX = relX + 47; 
            int resY = relY + 24;
            
            // Slot más grande con fondo gris
            guiGraphics.fill(resX, resY, resX + 48, resY + 48, 0xFF8B8B8B);
            guiGraphics.fill(resX, resY, resX + 48, resY + 1, 0xFF373737);
            guiGraphics.fill(resX, resY, resX + 1, resY + 48, 0xFF373737);
            guiGraphics.fill(resX, resY + 47, resX + 48, resY + 48, 0xFFFFFFFF);
            guiGraphics.fill(resX + 47, resY, resX + 48, resY + 48, 0xFFFFFFFF);

            if (!resultStack.isEmpty()) {
                guiGraphics.renderItem(resultStack, resX + 16, resY + 16);
                guiGraphics.renderItemDecorations(font, resultStack, resX + 16, resY + 16);
            }

        // Cuadrícula 3x3 de la recipe (debajo del resultado)
        int gridX = relX + 47; 
        int gridY = relY + 78;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int sx = gridX + col * 18;
                int sy = gridY + row * 18;
                // Slot estilo vanilla
                guiGraphics.fill(sx, sy, sx + 18, sy + 18, 0xFF8B8B8B);
                guiGraphics.fill(sx, sy, sx + 18, sy + 1, 0xFF373737);
                guiGraphics.fill(sx, sy, sx + 1, sy + 18, 0xFF373737);
                guiGraphics.fill(sx, sy + 17, sx + 18, sy + 18, 0xFFFFFFFF);
                guiGraphics.fill(sx + 17, sy, sx + 18, sy + 18, 0xFFFFFFFF);
                
                ItemStack stack = recipeGrid[row][col];
                if (stack != null && !stack.isEmpty()) {
                    guiGraphics.renderItem(stack, sx + 1, sy + 1);
                    
                    // Renderizar cantidad en esquina inferior derecha con sombra
                    int required = stack.getCount();
                    int available = tempInventory.getOrDefault(stack.getItem(), 0);
                    boolean enough = available >= required;
                    // Update temporary inventory if we have enough for recipe preview
                    if (enough) {
                        tempInventory.put(stack.getItem(), available - required);
                    }
                    int qtyColor = enough ? 0xFF55FF55 : 0xFFFF5555;
                    String qtyStr = String.valueOf(required);
                    // Right-aligned so the last character ends at sx + 17, inside the slot border.
                    int qtyX = sx + 17 - font.width(qtyStr);
                    int qtyY = sy + 9;
                    
                    // Renderizar cantidad encima (con sombra)
                    guiGraphics.pose().pushPose();
                    // Z 200 puts the count above the item model drawn in the same cell.
                    guiGraphics.pose().translate(0, 0, 200); // Z-offset para que quede encima del item
                    guiGraphics.drawString(font, qtyStr, qtyX, qtyY, qtyColor, true);
                    guiGraphics.pose().popPose();
                }
            }
        }

        // Nombre del resultado
        if (!resultStack.isEmpty()) {
            String name = resultStack.getHoverName().getString();
            guiGraphics.drawString(font, font.plainSubstrByWidth(name, 100), relX + 47, relY + 138, 0xFFCCCCCC, false);
        }

        // Resultados de búsqueda
        if (!searchResults.isEmpty()) {
            int startY = relY + 22;
            // At most 7 rows of 18 pixels each. mouseScrolled keeps scrollOffset between 0 and
            // size - 7.
            int visible = Math.min(searchResults.size() - scrollOffset, 7);

            for (int i = 0; i < visible; i++) {
                RecipeSearchResult r = searchResults.get(scrollOffset + i);
                int y = startY + i * 18;
                boolean isSelected = r.recipeId.equals(selectedRecipeId);

                // Fondo de la entrada
                guiGraphics.fill(relX + 4, y, relX + GUI_WIDTH - 4, y + 17,
                        isSelected ? 0xFF4444CC : 0xCC333339);
                // Item
                guiGraphics.renderItem(r.result, relX + 8, y + 1);

                // Nombre (truncado)
                String entryName = font.plainSubstrByWidth(r.result.getHoverName().getString(), 120);
                guiGraphics.drawString(font, entryName, relX + 28, y + 4, 0xFFFFFFFF, false);
                
                // Icono estrella si es favorito
                boolean isFav = isFavorite(BuiltInRegistries.ITEM.getKey(r.result.getItem()));
                String star = isFav ? "\u2605" : "\u2606";
                int starColor = isFav ? 0xFFFFD700 : 0xFF888888;
                guiGraphics.drawString(font, star, relX + GUI_WIDTH - 20, y + 4, starColor, false);
            }
        }
        
        // Panel de historial (a la derecha)
        if (showHistoryPanel) {
            int panelX = relX + GUI_WIDTH + 4;
            int panelWidth = 150;
            int panelHeight = GUI_HEIGHT; // Misma altura que el GUI principal
            
            // Fondo del panel
            guiGraphics.fill(panelX, relY, panelX + panelWidth, relY + panelHeight, 0xCC1E1E2E);
            guiGraphics.fill(panelX, relY, panelX + panelWidth, relY + 1, 0xFF89B4FA);
            guiGraphics.fill(panelX, relY + panelHeight - 1, panelX + panelWidth, relY + panelHeight, 0xFF89B4FA);
            guiGraphics.fill(panelX, relY, panelX + 1, relY + panelHeight, 0xFF89B4FA);
            guiGraphics.fill(panelX + panelWidth - 1, relY, panelX + panelWidth, relY + panelHeight, 0xFF89B4FA);
            
            // Título del historial
            guiGraphics.drawString(font, Component.translatable("gui.ralletia.history"), panelX + 8, relY + 8, 0xFF89B4FA, false);
            
            // Items del historial
            int startY = relY + 24;
            // (250 - 32) / 18 = 12 rows. mouseClicked hardcodes this same 12.
            int maxVisible = (panelHeight - 32) / 18;
            // History is newest first, so the panel shows its first twelve entries.
            for (int i = 0; i < Math.min(history.size(), maxVisible); i++) {
                ResourceLocation histItem = history.get(i);
                int y = startY + i * 18;
                
                // Fondo del item
                guiGraphics.fill(panelX + 4, y, panelX + panelWidth - 4, y + 17, 0xFF2A2A3A);
                
                // Obtener el item desde el ID
                Item item = BuiltInRegistries.ITEM.get(histItem);
                if (item != null) {
                    ItemStack stack = new ItemStack(item);
                    guiGraphics.renderItem(stack, panelX + 8, y + 1);
                    // Mostrar nombre del item
                    String name = font.plainSubstrByWidth(stack.getHoverName().getString(), 110);
                    guiGraphics.drawString(font, name, panelX + 28, y + 4, 0xFFFFFFFF, false);
                }
            }
            
            if (history.isEmpty()) {
                guiGraphics.drawString(font, Component.translatable("gui.ralletia.history.empty"), panelX + 8, relY + 30, 0xFF888888, false);
            }
        }
        
        // Panel de configuración (a la izquierda)
        if (showConfigPanel) {
            int panelWidth = 150;
            int panelX = relX - 154; // 150 width + 4 gap on the left
            int panelHeight = GUI_HEIGHT; // Misma altura que el GUI principal
            
            // Fondo del panel
            guiGraphics.fill(panelX, relY, panelX + panelWidth, relY + panelHeight, 0xFF1E1E2E);
            guiGraphics.fill(panelX, relY, panelX + panelWidth, relY + 1, 0xFF89B4FA);
            guiGraphics.fill(panelX, relY + panelHeight - 1, panelX + panelWidth, relY + panelHeight, 0xFF89B4FA);
            guiGraphics.fill(panelX, relY, panelX + 1, relY + panelHeight, 0xFF89B4FA);
            guiGraphics.fill(panelX + panelWidth - 1, relY, panelX + panelWidth, relY + panelHeight, 0xFF89B4FA);
            
            // Título del panel
            guiGraphics.drawString(font, Component.translatable("gui.ralletia.config.title"), panelX + 8, relY + 8, 0xFF89B4FA, false);
            
            // Sección de Redstone
            guiGraphics.fill(panelX + 8, relY + 28, panelX + panelWidth - 8, relY + 48, 0xFF2A2A3A);
            guiGraphics.drawString(font, Component.translatable("gui.ralletia.config.redstone"), panelX + 12, relY + 30, 0xFFFFFFFF, false);
            
            // Modo de redstone (alineado a la derecha)
            String[] redstoneLabels = {"Ignore", "Active", "Pulse"};
            // redstoneMode must stay within 0..2 because it indexes this array directly.
            String redstoneText = redstoneLabels[redstoneMode];
            int redstoneColor = redstoneMode == 0 ? 0xFF888888 : (redstonePolarity ? 0xFFFF5555 : 0xFF55FF55);
            guiGraphics.drawString(font, redstoneText, panelX + panelWidth - 8 - font.width(redstoneText), relY + 38, redstoneColor, false);
            
            // Polaridad (solo si no es ignore) - debajo con más espacio
            if (redstoneMode != 0) {
                guiGraphics.fill(panelX + 8, relY + 50, panelX + panelWidth - 8, relY + 64, 0xFF2A2A3A);
                String polarityLabel = redstonePolarity ? "Negative" : "Positive";
                int polarityColor = redstonePolarity ? 0xFFFF5555 : 0xFF55FF55;
                guiGraphics.drawString(font, polarityLabel, panelX + 12, relY + 53, polarityColor, false);
            }
            
            // Auto-craft toggle - debajo con margen
            int autoY = redstoneMode != 0 ? relY + 68 : relY + 52;
            guiGraphics.fill(panelX + 8, autoY, panelX + panelWidth - 8, autoY + 20, 0xFF2A2A3A);
            guiGraphics.drawString(font, Component.translatable("gui.ralletia.config.auto_craft"), panelX + 12, autoY + 2, 0xFFFFFFFF, false);
            String autoCraftText = autoCraft ? "ON" : "OFF";
            int autoCraftColor = autoCraft ? 0xFF55FF55 : 0xFFFF5555;
            guiGraphics.drawString(font, autoCraftText, panelX + panelWidth - 8 - font.width(autoCraftText), autoY + 2, autoCraftColor, false);
            
            // Sección de input (click to expand)
            int inputY = autoY + 24;
            guiGraphics.drawString(font, Component.translatable("gui.ralletia.config.input"), panelX + 8, inputY, 0xFFFFFFFF, false);
            String inputGear = showInputDirections ? "\u25bc" : "\u25b6";
            guiGraphics.drawString(font, inputGear, panelX + panelWidth - 18, inputY, 0xFF89B4FA, false);
            
            // Renderizar botones de direcciones si está expandido
            if (showInputDirections) {
                // The order of dirs must stay aligned with labels and positions here and with the
                // matching arrays in mouseClicked. The strings are what get sent to the server.
                String[] dirs = {"top", "front", "bottom", "back", "left", "right"};
                String[] labels = {"Top", "Front", "Bottom", "Back", "Left", "Right"};
                int bw = 40; // Button width
                int bh = 18; // Button height
                int startX = panelX + 55;
                int startY = inputY + 14;
                // Layout en cruz con izquierda y derecha
                int[][] positions = {
                    {0, 0},      // top
                    {0, 22},     // front
                    {0, 44},     // bottom
                    {0, 66},     // back
                    {-47, 22},   // left (izquierda)
                    {47, 22}     // right (derecha)
                };
                
                for (int i = 0; i < 6; i++) {
                    int dx = startX + positions[i][0];
                    int dy = startY + positions[i][1];
                    boolean isSelected = inputDirections.contains(dirs[i]);
                    int bgColor = isSelected ? 0xFF55FF55 : 0xFF2A2A3A;
                    guiGraphics.fill(dx, dy, dx + bw, dy + bh, bgColor);
                    int textColor = isSelected ? 0xFF000000 : 0xFFFFFFFF;
                    int textW = font.width(labels[i]);
                    guiGraphics.drawString(font, labels[i], dx + (bw - textW) / 2, dy + 5, textColor, false);
                }
            }
            
            // Sección de output (click to expand) - más abajo si input está expandido
            int outputY = showInputDirections ? inputY + 108 : inputY + 18;
            guiGraphics.drawString(font, Component.translatable("gui.ralletia.config.output"), panelX + 8, outputY, 0xFFFFFFFF, false);
            String outputGear = showOutputDirections ? "\u25bc" : "\u25b6";
            guiGraphics.drawString(font, outputGear, panelX + panelWidth - 18, outputY, 0xFF89B4FA, false);
            
            // Renderizar botones de direcciones para output si está expandido
            if (showOutputDirections) {
                String[] dirs = {"top", "front", "bottom", "back", "left", "right"};
                String[] labels = {"Top", "Front", "Bottom", "Back", "Left", "Right"};
                int bw = 40; // Button width
                int bh = 18; // Button height
                int startX = panelX + 55;
                int startY = outputY + 14;
                // Layout en cruz con izquierda y derecha
                int[][] positions = {
                    {0, 0},      // top
                    {0, 22},     // front
                    {0, 44},     // bottom
                    {0, 66},     // back
                    {-47, 22},   // left (izquierda)
                    {47, 22}     // right (derecha)
                };
                
                for (int i = 0; i < 6; i++) {
                    int dx = startX + positions[i][0];
                    int dy = startY + positions[i][1];
                    boolean isSelected = dirs[i].equals(outputDirection);
                    int bgColor = isSelected ? 0xFF55FF55 : 0xFF2A2A3A;
                    guiGraphics.fill(dx, dy, dx + bw, dy + bh, bgColor);
                    int textColor = isSelected ? 0xFF000000 : 0xFFFFFFFF;
                    int textW = font.width(labels[i]);
                    guiGraphics.drawString(font, labels[i], dx + (bw - textW) / 2, dy + 5, textColor, false);
                }
            }
            
            // Instrucciones - más abajo para no pisar
            int instrY = relY + panelHeight - 24;
            guiGraphics.drawString(font, Component.translatable("gui.ralletia.config.instructions1"), panelX + 6, instrY, 0xFF888888, false);
            guiGraphics.drawString(font, Component.translatable("gui.ralletia.config.instructions2"), panelX + 6, instrY + 10, 0xFF888888, false);
        }
        
        // Indicador de progreso de auto-craft (cerca del botón fixar)
        if (selectedRecipeId != null && selectedIsCraftingRecipe) {
            // Posicionar cerca del botón fixar
            int autoX = relX + 7;
            // Sits 2 pixels below the Fixar button, which spans y + 72 to y + 86.
            int autoY = relY + 88;  // Justo debajo del botón fixar
            
            if (autoCraftLocked && autoCraft) {
                // Barra de progreso pequeña con efecto de brillo
                int barW = 32;
                int barH = 4;
                
                // Fondo de la barra
                guiGraphics.fill(autoX, autoY, autoX + barW, autoY + barH, 0xFF333333);
                
                  // Calcular progreso interpolado suavemente entre syncs para eliminar los saltos
                  float progress;
                  // Progress is extrapolated between syncs, assuming 50 ms per tick (20 TPS), and
                  // clamped to the interval. Example: interval 40, last synced value 10, 500 ms
                  // elapsed gives 10 + 10 = 20 ticks, so progress 0.5 and a fill of 16 of 32
                  // pixels. An interval of 0 is guarded to avoid dividing by zero.
                  if (serverAutoCraftIntervalTicks > 0) {
                      // Tiempo transcurrido desde el último sync del server (predicción local)
                      long elapsedMs = System.currentTimeMillis() - lastTimerSyncTime;
                      // Los ticks son ~50ms (20 TPS)
                      long elapsedTicks = elapsedMs / 50;
                      // Extrapolar el timer actual: timer del server + ticks transcurridos (sin exceder intervalo)
                      long estimatedTimer = Math.min(lastTimerSyncValue + elapsedTicks, serverAutoCraftIntervalTicks);
                      progress = (float) estimatedTimer / serverAutoCraftIntervalTicks;
                  } else {
                      progress = 0f;
                  }
                  int fillW = (int)(barW * progress);
                
                // Efecto de brillo animado (pulse)
                float pulse = (float)(Math.sin(progress * Math.PI * 2) * 0.3 + 0.7);
                int green = (int)(255 * pulse);
                // green << 16 lands in the red channel, and the green channel is always 0xFF, so
                // the colour runs from 0xFF66FF66 at pulse 0.4 to 0xFFFFFFFF at pulse 1.0.
                int glowColor = 0xFF000000 | (green << 16) | 0xFF00 | green;
                
                // Barra de progreso con brillo
                guiGraphics.fill(autoX + 1, autoY + 1, autoX + 1 + fillW, autoY + barH - 1, glowColor);
                
                // Borde
                guiGraphics.fill(autoX, autoY, autoX + barW, autoY + 1, 0xFF000000);
                guiGraphics.fill(autoX, autoY + barH - 1, autoX + barW, autoY + barH, 0xFF000000);
                guiGraphics.fill(autoX, autoY, autoX + 1, autoY + barH, 0xFF000000);
                guiGraphics.fill(autoX + barW - 1, autoY, autoX + barW, autoY + barH, 0xFF000000);
                
                // Texto de estado debajo
                guiGraphics.drawString(font, Component.translatable("gui.ralletia.auto_craft_active"), autoX, autoY + barH + 2, 0xFF55FF55, false);
            } else if (autoCraftLocked) {
                // Esperando condición
                guiGraphics.drawString(font, Component.translatable("gui.ralletia.auto_craft_waiting"), autoX, autoY, 0xFFFFAA00, false);
            } else {
                // Auto-craft desactivado
                guiGraphics.drawString(font, Component.translatable("gui.ralletia.auto_craft_off"), autoX, autoY, 0xFFFF5555, false);
            }
        }
    }
    
    @Override
    protected void renderSlot(GuiGraphics guiGraphics, Slot slot) {
        super.renderSlot(guiGraphics, slot);
    }

    // ── Input ───────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks are handled here. Search rows are checked first, then the history
        // panel, then the config panel, and anything else goes to the container screen.
        if (button == 0) {
            // Posición de la GUI
            int configOffset = getConfigOffset();
            int relX = (width - imageWidth) / 2 + configOffset;
            int relY = (height - imageHeight) / 2;

            // Clic en resultados de búsqueda
            if (!searchResults.isEmpty()) {
                int startY = relY + 22;
                int visible = Math.min(searchResults.size() - scrollOffset, 7);

                for (int i = 0; i < visible; i++) {
                    int y = startY + i * 18;
                    // The bounds are inclusive and must match the 17-pixel rows and 18-pixel pitch
                    // drawn in renderBg.
                    if (mouseX >= relX + 4 && mouseX <= relX + GUI_WIDTH - 4 && mouseY >= y && mouseY <= y + 17) {
                        RecipeSearchResult result = searchResults.get(scrollOffset + i);
                        
                        // Si se clicea en la estrella
                        if (mouseX >= relX + GUI_WIDTH - 20 && mouseX <= relX + GUI_WIDTH - 6) {
                            toggleFavorite(BuiltInRegistries.ITEM.getKey(result.result.getItem()));
                            return true;
                        }
                        
                        selectRecipe(result);
                        return true;
                    }
                }
            }
            
            // Clic en historial (a la derecha)
            if (showHistoryPanel) {
                int panelX = relX + GUI_WIDTH + 4;
                int panelWidth = 150;
                int startY = relY + 24;
                // Must equal maxVisible in renderBg, which is (250 - 32) / 18 = 12, or clicks will
                // map to the wrong history rows.
                int maxVisible = 12;
                
                for (int i = 0; i < Math.min(history.size(), maxVisible); i++) {
                    int y = startY + i * 18;
                    if (mouseX >= panelX + 4 && mouseX <= panelX + panelWidth - 4 && mouseY >= y && mouseY <= y + 17) {
                        ResourceLocation histItem = history.get(i);
                        // Cargar la receta desde el historial
                        selectRecipeByItemId(histItem);
                        showHistoryPanel = false; // Cerrar panel después de seleccionar
                        recalcSize();
                        return true;
                    }
                }
            }
            
            // Clic en panel de configuración (a la izquierda)
            if (showConfigPanel) {
                int panelWidth = 150;
                int panelX = relX - 154; // 150 width + 4 gap on the left
                
                // Clic en el modo de redstone (Y=28-48)
                if (mouseX >= panelX + 8 && mouseX <= panelX + panelWidth - 8 && mouseY >= relY + 28 && mouseY <= relY + 48) {
                    // Cycles 0 → 1 → 2 → 0, matching redstoneLabels.
                    redstoneMode = (redstoneMode + 1) % 3;
                    sendAutoCraftUpdate();
                    return true;
                }
                
                // Clic en la polaridad (solo si no es ignore) - Y=50-64
                if (redstoneMode != 0 && mouseX >= panelX + 8 && mouseX <= panelX + panelWidth - 8 && mouseY >= relY + 50 && mouseY <= relY + 64) {
                    redstonePolarity = !redstonePolarity;
                    sendAutoCraftUpdate();
                    return true;
                }
                
                // Clic en el auto-craft toggle
                int autoClickY = redstoneMode != 0 ? relY + 68 : relY + 52;
                if (mouseX >= panelX + 8 && mouseX <= panelX + panelWidth - 8 && mouseY >= autoClickY && mouseY <= autoClickY + 20) {
                    autoCraft = !autoCraft;
                    sendAutoCraftUpdate();
                    return true;
                }
                
                // Clic en botones de input (click to expand)
                int inputY = autoClickY + 24;
                // The 12-pixel header row toggles expansion only. Nothing is sent to the server
                // for it.
                if (mouseX >= panelX + 4 && mouseX <= panelX + panelWidth - 4 && mouseY >= inputY && mouseY <= inputY + 12) {
                    showInputDirections = !showInputDirections;
                    return true;
                }
                
                // Si está expandido, clicar en direcciones
                if (showInputDirections) {
                    String[] dirs = {"top", "front", "bottom", "back", "left", "right"};
                    int bw = 40;
                    int bh = 18;
                    int startX = panelX + 55;
                    int startY = inputY + 14;
                    int[][] positions = {
                        {0, 0},      // top
                        {0, 22},     // front
                        {0, 44},     // bottom
                        {0, 66},     // back
                        {-47, 22},   // left (izquierda)
                        {47, 22}     // right (derecha)
                    };
                    
                    for (int i = 0; i < 6; i++) {
                        int dx = startX + positions[i][0];
                        int dy = startY + positions[i][1];
                        if (mouseX >= dx && mouseX <= dx + bw && mouseY >= dy && mouseY <= dy + bh) {
                            // Toggle de selección (puede haber múltiples)
                            if (inputDirections.contains(dirs[i])) {
                                inputDirections.remove(dirs[i]);
                            } else {
                                inputDirections.add(dirs[i]);
                            }
                            sendAutoCraftUpdate();
                            return true;
                        }
                    }
                }
                
                // Clic en botones de output (click to expand)
                int outputY = showInputDirections ? inputY + 108 : inputY + 18;
                if (mouseX >= panelX + 4 && mouseX <= panelX + panelWidth - 4 && mouseY >= outputY && mouseY <= outputY + 12) {
                    showOutputDirections = !showOutputDirections;
                    return true;
                }
                
                // Si está expandido, clicar en direcciones
                if (showOutputDirections) {
                    String[] dirs = {"top", "front", "bottom", "back", "left", "right"};
                    int bw = 40;
                    int bh = 18;
                    int startX = panelX + 55;
                    int startY = outputY + 14;
                    int[][] positions = {
                        {0, 0},      // top
                        {0, 22},     // front
                        {0, 44},     // bottom
                        {0, 66},     // back
                        {-47, 22},   // left (izquierda)
                        {47, 22}     // right (derecha)
                    };
                    
                    for (int i = 0; i < 6; i++) {
                        int dx = startX + positions[i][0];
                        int dy = startY + positions[i][1];
                        if (mouseX >= dx && mouseX <= dx + bw && mouseY >= dy && mouseY <= dy + bh) {
                            // Selección única para output
                            outputDirection = dirs[i].equals(outputDirection) ? null : dirs[i];
                            sendAutoCraftUpdate();
                            return true;
                        }
                    }
                }
            }
            
            // Si se clicea en cualquier parte del panel de config, consumir el clic
            if (showConfigPanel) {
                int panelX = relX - 154;
                if (mouseX >= panelX && mouseX <= panelX + 150 && mouseY >= relY && mouseY <= relY + GUI_HEIGHT) {
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
    
    /**
     * Selecciona una receta basada en el itemId del historial (primera receta que produce ese item).
     */
    private void selectRecipeByItemId(ResourceLocation itemId) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        
        RecipeManager recipeManager = mc.level.getRecipeManager();
        RegistryAccess registries = mc.level.registryAccess();
        
        // Buscar la primera receta que produzca este item
        for (RecipeHolder<?> holder : recipeManager.getRecipes()) {
            Recipe<?> recipe = holder.value();
            ItemStack output = recipe.getResultItem(registries);
            if (output.isEmpty()) continue;
            
            ResourceLocation outputItemId = BuiltInRegistries.ITEM.getKey(output.getItem());
            if (outputItemId.equals(itemId)) {
                boolean isCraftingType = recipe.getType() == RecipeType.CRAFTING;
                selectRecipe(new RecipeSearchResult(
                        holder.id(),
                        output,
                        RecipeTreeBuilder.getRecipeIngredients(recipe),
                        recipe,
                        isCraftingType
                ));
                return;
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!searchResults.isEmpty()) {
            // One row per wheel notch. Scrolling down (negative scrollY) increases the offset.
            int delta = (int) -scrollY;
            int maxScroll = Math.max(0, searchResults.size() - 7);
            // Clamped so the last page always shows 7 rows, or every result when there are 7 or
            // fewer.
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset + delta));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        super.mouseMoved(mouseX, mouseY);
    }
    
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return super.mouseReleased(mouseX, mouseY, button);
    }
    
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        
        // Render tooltip on hover
        renderTooltip(guiGraphics, mouseX, mouseY);
    }
    
    @Override
    protected void containerTick() {
        super.containerTick();
        // Smooth interpolation for auto-craft timer progress
        BlockEntity be = menu.getBlockEntity();
        if (be instanceof RalleTiaBlockEntity sc) {
            long newTimer = sc.getAutoCraftTimer();
            serverAutoCraftIntervalTicks = sc.getAutoCraftIntervalTicks();
            craftingActive = sc.isCraftingActive();
            
            // Detectar un sync nuevo del server y anclar el interpolado
            // El timer retrocedió (tick completado) o es el primer sync
            if (newTimer < lastTimerSyncValue || lastTimerSyncTime == 0) {
                // Nuevo sync del server: reseteamos el ancla local
                lastTimerSyncTime = System.currentTimeMillis();
                lastTimerSyncValue = newTimer;
            } else if (newTimer != lastTimerSyncValue) {
                // El timer avanzó: actualizar el ancla
                lastTimerSyncTime = System.currentTimeMillis();
                lastTimerSyncValue = newTimer;
            }
            serverAutoCraftTimer = newTimer;
        }
    }
    
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Título - compensar por el offset
        int configOffset = getConfigOffset();
        // Coordinates are relative to the GUI origin, so the title follows the same offset as the
        // rest of the layout.
        guiGraphics.drawString(font, Component.translatable("container.ralletia.title"), 6 + configOffset, 6, 0xFFFFFFFF, false);
        // 250 - 94 = 156, just inside the vanilla inventory strip that starts at row 154.
        guiGraphics.drawString(font, playerInventoryTitle, 8 + configOffset, imageHeight - 94, 0xFF404040, false);
    }

    // ── Clases internas ─────────────────────────────────────────────

    private static class ColoredButton extends Button {
        /**
         * Button with a one-pixel black border, a highlight on the top and left, and a shadow on
         * the bottom and right, all drawn from the colours given.
         */
        private final int faceColor, hlColor, shadowColor, hoverFaceColor, hoverHlColor;

        public ColoredButton(int x, int y, int width, int height, Component message, OnPress onPress,
                             int faceColor, int hlColor, int shadowColor, int hoverFaceColor, int hoverHlColor) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            this.faceColor = faceColor;
            this.hlColor = hlColor;
            this.shadowColor = shadowColor;
            this.hoverFaceColor = hoverFaceColor;
            this.hoverHlColor = hoverHlColor;
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int x = getX();
            int y = getY();
            int w = this.width;
            int h = this.height;

            int face = faceColor;
            int hl = hlColor;
            int shadow = shadowColor;

            // Inactive buttons always use fixed greys. Hover colours apply only while the button
            // is active.
            if (!this.active) {
                face = 0xFF555555; hl = 0xFF888888; shadow = 0xFF333333;
            } else if (this.isHoveredOrFocused()) {
                face = hoverFaceColor;
                hl = hoverHlColor;
            }

            // Borde negro
            guiGraphics.fill(x + 1, y, x + w - 1, y + 1, 0xFF000000);
            guiGraphics.fill(x + 1, y + h - 1, x + w - 1, y + h, 0xFF000000);
            guiGraphics.fill(x, y + 1, x + 1, y + h - 1, 0xFF000000);
            guiGraphics.fill(x + w - 1, y + 1, x + w, y + h - 1, 0xFF000000);

            // Cara
            guiGraphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, face);

            // Highlight arriba/izquierda
            guiGraphics.fill(x + 1, y + 1, x + w - 2, y + 2, hl);
            guiGraphics.fill(x + 1, y + 1, x + 2, y + h - 2, hl);

            // Sombra abajo/derecha
            guiGraphics.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, shadow);
            guiGraphics.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, shadow);

            // Texto centrado
            Component msg = this.getMessage();
            Font font = Minecraft.getInstance().font;
            int textW = font.width(msg);
            int textX = x + (w - textW) / 2;
            // Assumes 8-pixel text height. Example: h = 18 gives textY = y + 5.
            int textY = y + (h - 8) / 2;
            guiGraphics.drawString(font, msg, textX, textY, 0xFFFFFFFF, false);
        }

        @Override
        public void onPress() {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                // Reproducir sonido solo al hacer clic (press)
                mc.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.6f, 1.0f);
            }
            super.onPress();
        }
    }

    /**
     * Carries everything selectRecipe needs: the id, the output stack, the ingredient list for the
     * grid, the recipe, and whether it is a crafting-table recipe.
     */
    private record RecipeSearchResult(
            ResourceLocation recipeId,
            ItemStack result,
            NonNullList<Ingredient> ingredients,
            @Nullable Recipe<?> recipe,
            boolean isCraftingRecipe
    ) {}
}
