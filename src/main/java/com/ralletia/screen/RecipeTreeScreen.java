/*
 * Builds a recipe tree for one root recipe at a chosen output quantity and shows it in a
 * scrollable panel. Each rebuild goes from rebuildTree to buildLayout, which fills the shared
 * lines list and contentH: first a material checklist, then recipe rows grouped by machine, then
 * every tree node in pre-order. Drawing, scrolling and click hit-testing all read those lines and
 * contentH, offset by scrollY. Clicking a recipe row's buttons either excludes its output item or
 * switches that item to its next valid recipe, then rebuilds the tree.
 */
package com.ralletia.screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Blocks;

import org.lwjgl.glfw.GLFW;

/**
 * Recipe tree screen.
 *
 * Architecture is layered:
 *   LayoutLine        <-- data model (pre-layout positions, no pixels)
 *   RecipeTreeRenderer<-- all drawing, zero business logic
 *   RenderStateGuard  <-- RAII GL state save/restore
 *   RecipeTreeExporter<-- PNG + TXT export
 *
 * While a PNG export is running, render() hands every frame to the exporter
 * until it reports completion.
 */
public class RecipeTreeScreen extends Screen {

    /* ================================================================
     * Tree and machine icons
     * ================================================================ */

    private RecipeTreeBuilder.RecipeNode rootNode;

    /**
     * Keyed by exact machine name; buildLayout falls back to an empty stack for any machine name
     * not put here.
     */
    private final Map<String, ItemStack> machineIcons = new LinkedHashMap<>();

    /* ================================================================
     * Instance fields
     * ================================================================ */

    private int desiredQuantity = 1;
    /**
     * Pixel offset of the content; every writer clamps it to the range from 0 to maxScroll().
     */
    private int scrollY = 0;
    /**
     * Set only by a left click inside the scrollbar strip and cleared only on a left-button
     * release.
     */
    private boolean isDraggingScrollbar = false;
    /**
     * Fractional scroll pixels left over from the previous drag event, reset to 0 whenever a new
     * scrollbar drag starts.
     */
    private float dragCarry = 0;

    /** Non-null while a PNG export is running. */
    private RecipeTreeExporter activeImageExporter = null;

    /**
     * Total layout height in pixels, written only by buildLayout and never below 40.
     */
    private int contentH;

    /**
     * Emptied and refilled by each buildLayout; renderer, click handling and both exporters read
     * this same list.
     */
    private final List<LayoutLine> lines = new ArrayList<>();
    private final RecipeTreeRenderer renderer = new RecipeTreeRenderer();
    private final Recipe<?> rootRecipe;

    /* ================================================================
     * Constructor / initialisation
     * ================================================================ */

    public RecipeTreeScreen(Recipe<?> rootRecipe) {
        super(Component.translatable("gui.ralletia.recipe_tree"));
        // A null recipe fails here, at construction, rather than later in rebuildTree.
        this.rootRecipe = Objects.requireNonNull(rootRecipe);
        // Placeholder with an empty stack so rootNode is non-null before init; buildLayout treats
        // an empty stack as an empty tree.
        this.rootNode = new RecipeTreeBuilder.RecipeNode(
            ItemStack.EMPTY, 0, 0, true, null, null, List.of(), false);

        // Machine icons by machine name
        machineIcons.put("Crafting Table", new ItemStack(Blocks.CRAFTING_TABLE));
        machineIcons.put("Furnace",        new ItemStack(Blocks.FURNACE));
        machineIcons.put("Blast Furnace",  new ItemStack(Blocks.BLAST_FURNACE));
        machineIcons.put("Smoker",         new ItemStack(Blocks.SMOKER));
        machineIcons.put("Campfire",       new ItemStack(Blocks.CAMPFIRE));
        machineIcons.put("Stonecutter",    new ItemStack(Blocks.STONECUTTER));
        machineIcons.put("Smithing Table", new ItemStack(Blocks.SMITHING_TABLE));
    }

    /**
     * Both are field initialisers, so they exist before the constructor body runs; they persist
     * for the screen's lifetime and feed every rebuild.
     */
    private final Set<Item> excludedItems = new HashSet<>();
    private final Map<Item, ResourceLocation> preferredRecipes = new HashMap<>();

    /* ================================================================
     * Screen lifecycle
     * ================================================================ */

    @Override
    protected void init() {
        super.init();
        // init runs again when the screen is resized, so the tree and layout are rebuilt and
        // scrollY is clamped again for the new height.
        rebuildTree();

        int cx = this.width / 2;
        // Holding Shift steps by 10 instead of 1; changeQuantity keeps the result at 1 or more.
        addRenderableWidget(Button.builder(Component.literal("-"),
            b -> changeQuantity(Screen.hasShiftDown() ? -10 : -1))
            .bounds(cx - 44, 56, 20, 20).build());

        addRenderableWidget(Button.builder(Component.literal("+"),
            b -> changeQuantity(Screen.hasShiftDown() ? 10 : 1))
            .bounds(cx + 24, 56, 20, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Image"), b -> {
            // The exporter receives the lines and contentH current at click time; from the next
            // frame render hands frames to it instead of drawing.
            activeImageExporter = new RecipeTreeExporter();
            activeImageExporter.beginPNGFromScreen(minecraft, lines, contentH, panelWidth(), rootNode, this.width, this.height);
        }).bounds(cx - 55, 30, 50, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Text"), b -> {
            // Text export completes in this call, so no exporter reference is kept.
            RecipeTreeExporter exp = new RecipeTreeExporter();
            exp.exportTXT(minecraft, lines, rootNode);
        }).bounds(cx + 5, 30, 50, 20).build());
    }

    private void rebuildTree() {
        // Without a loaded level there are no recipes to resolve, so the empty placeholder is used
        // and the layout collapses to 40 px.
        if (minecraft != null && minecraft.level != null) {
            rootNode = RecipeTreeBuilder.buildRecursiveTree(minecraft.level, rootRecipe, this.desiredQuantity, this.excludedItems, this.preferredRecipes);
        } else {
            rootNode = new RecipeTreeBuilder.RecipeNode(ItemStack.EMPTY, 0, 0, true, null, null, List.of(), false);
        }
        buildLayout();
        // Re-clamped after layout because a smaller tree can shrink maxScroll below the old
        // offset.
        scrollY = Math.max(0, Math.min(scrollY, maxScroll()));
    }

    private void changeQuantity(int delta) {
        // Example: quantity 5 with Shift-minus gives max(1, -5) = 1; an unchanged quantity, such
        // as pressing minus at 1, skips the rebuild.
        int q = Math.max(1, this.desiredQuantity + delta);
        if (q != this.desiredQuantity) {
            this.desiredQuantity = q;
            rebuildTree();
        }
    }

    /* ================================================================
     * Layout builder
     * ================================================================ */

    private void buildLayout() {
        lines.clear();
        // Empty tree: no lines at all and a fixed 40 px content height.
        if (rootNode == null || rootNode.stack == null || rootNode.stack.isEmpty()) {
            contentH = 40;
            return;
        }

        // 1. Collect all nodes via pre-order
        List<RecipeTreeBuilder.RecipeNode> allNodes = new ArrayList<>();
        collectPreOrder(rootNode, allNodes);

        List<RecipeTreeBuilder.RecipeNode> raw = new ArrayList<>();
        List<RecipeTreeBuilder.RecipeNode> interm = new ArrayList<>();
        List<RecipeTreeBuilder.RecipeNode> machines = new ArrayList<>();

        for (RecipeTreeBuilder.RecipeNode n : allNodes) {
            if (n == null) continue;
            // The root (depth 0) is kept out of the material columns, but the machine check below
            // ignores depth, so the root's own recipe still gets a row.
            if (n.depth > 0) {
                if (n.isRaw) raw.add(n);
                else interm.add(n);
            }
            if (!n.isRaw && n.recipe != null) {
                machines.add(n);
            }
        }

        // Deduplicate sections
        raw      = deduplicateByItem(raw);
        // Duplicates arise because the same item can occur under several parents; merging sums
        // their quantities.
        interm   = deduplicateByItem(interm);
        machines = deduplicateByItem(machines);

        int currentY = 0;

        // Material Checklist
        if (!raw.isEmpty() || !interm.isEmpty()) {
            lines.add(new LayoutLine(currentY, LineType.MATERIAL_BOXES, raw, interm, null, null, null, 0, false, null));
            int rows = Math.max(raw.size(), interm.size());
            // Height is 40 px of header, 18 px per row of the longer column, and a 20 px gap; e.g.
            // 3 raw and 5 intermediate items give 40 + 90 + 20 = 150.
            currentY += 40 + (rows * 18) + 20;
        }

        // Machine Instructions
        Map<String, List<RecipeTreeBuilder.RecipeNode>> machineGroups = new LinkedHashMap<>();
        // Seeding these two fixes them as the first groups in iteration order; other machine names
        // follow in first-seen order, and groups left empty are skipped.
        machineGroups.put("Crafting Table", new ArrayList<>());
        machineGroups.put("Furnace", new ArrayList<>());

        for (RecipeTreeBuilder.RecipeNode n : machines) {
            // A node without a machine type is grouped under Crafting Table.
            String mName = n.machineType != null ? n.machineType : "Crafting Table";
            machineGroups.computeIfAbsent(mName, k -> new ArrayList<>()).add(n);
        }

        for (Map.Entry<String, List<RecipeTreeBuilder.RecipeNode>> entry : machineGroups.entrySet()) {
            if (entry.getValue().isEmpty()) continue;

            ItemStack mIcon = machineIcons.getOrDefault(entry.getKey(), ItemStack.EMPTY);
            lines.add(new LayoutLine(currentY, LineType.MACHINE_HEADER, null, null, entry.getKey(), null, mIcon, 0, false, null));
            // A header takes 24 px and each recipe row 75 px; mouseClicked only reacts to the top
            // 60 px of a row.
            currentY += 24;

            for (RecipeTreeBuilder.RecipeNode n : entry.getValue()) {
                lines.add(new LayoutLine(currentY, LineType.MACHINE_RECIPE, null, null, entry.getKey(), n.recipe, n.stack, n.totalQuantity, n.hasAlternativeRecipes, null));
                currentY += 75;
            }
        }

        // Gap between the machine section and the hierarchy tree.
        currentY += 20;

        // Hierarchy Tree
        int endY = flattenTree(rootNode, currentY);
        
        // 20 px bottom padding, with the same 40 px floor as the empty case.
        contentH = Math.max(40, endY + 20);
    }

    /**
     * Merges nodes by Item, keeping first-seen order and dropping empty stacks. A merged node sums
     * quantities, takes the smaller depth, and ORs the alternatives flag; the other fields come
     * from the first node. Example: two copies at 4 and 3 become one node of 7 with stack count 1.
     * A node without a duplicate is returned unchanged.
     */
    private List<RecipeTreeBuilder.RecipeNode> deduplicateByItem(List<RecipeTreeBuilder.RecipeNode> nodes) {
        Map<Item, RecipeTreeBuilder.RecipeNode> map = new LinkedHashMap<>();
        for (RecipeTreeBuilder.RecipeNode n : nodes) {
            if (n == null || n.stack.isEmpty()) continue;
            Item item = n.stack.getItem();
            map.merge(item, n, (a, b) -> {
                int combined = a.totalQuantity + b.totalQuantity;
                ItemStack merged = a.stack.copy();
                merged.setCount(1);
                return new RecipeTreeBuilder.RecipeNode(merged, combined, Math.min(a.depth, b.depth), a.isRaw, a.machineType, a.recipe, a.children, a.hasAlternativeRecipes || b.hasAlternativeRecipes);
            });
        }
        return new ArrayList<>(map.values());
    }

    /**
     * Recursive pre-order walk, so parents precede their children; recursion depth equals tree
     * depth.
     */
    private void collectPreOrder(RecipeTreeBuilder.RecipeNode node, List<RecipeTreeBuilder.RecipeNode> out) {
        if (node == null) return;
        out.add(node);
        if (node.children != null) {
            for (RecipeTreeBuilder.RecipeNode c : node.children) collectPreOrder(c, out);
        }
    }

    /**
     * Unlike the checklist, the tree is not deduplicated: every occurrence gets its own
     * NODE_H-tall line in pre-order, and the y after the last node is returned.
     */
    private int flattenTree(RecipeTreeBuilder.RecipeNode node, int currentY) {
        if (node == null) return currentY;
        
        lines.add(new LayoutLine(currentY, LineType.TREE_NODE, null, null, null, null, null, 0, false, node));
        currentY += RecipeTreeRenderer.NODE_H;
        
        if (node.children != null) {
            for (RecipeTreeBuilder.RecipeNode child : node.children) {
                currentY = flattenTree(child, currentY);
            }
        }
        return currentY;
    }

    /* ================================================================
     * Scroll helpers
     * ================================================================ */

    private int maxScroll() {
        // Content starts 90 px below the top of the screen.
        return Math.max(0, contentH + RecipeTreeRenderer.TOP_Y - this.height);
    }

    /**
     * Only the vertical amount is used, at 15 px per notch; a positive sy (wheel up) lowers
     * scrollY. NaN input is ignored rather than corrupting scrollY.
     */
    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (Double.isNaN(sx) || Double.isNaN(sy)) return false;
        scrollY = Math.max(0, Math.min(maxScroll(), scrollY - (int)Math.round(sy) * 15));
        return true;
    }

    /* ================================================================
     * Input handlers
     * ================================================================ */

    @Override
    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        // Dragging moves the content proportionally to the thumb's travel, not to the mouse
        // position.
        if (isDraggingScrollbar) {
            int sMax = maxScroll();
            if (sMax > 0) {
                // Track height, thumb size (at least 10 px) and the thumb's free travel. Example:
                // sbH 200 with contentH + TOP_Y = 800 gives ratio 0.25, thumbH 50 and thumbRange
                // 150.
                int sbH     = Math.max(1, this.height - RecipeTreeRenderer.TOP_Y - 4);
                float ratio = (float) sbH / Math.max(1, contentH + RecipeTreeRenderer.TOP_Y);
                int thumbH  = Math.max(10, Math.round(sbH * ratio));
                int thumbRange = sbH - thumbH;
                if (thumbRange > 0) {
                    // Converts thumb pixels to content pixels; with sMax 600 and thumbRange 150,
                    // each pixel of drag scrolls 4 pixels.
                    float multiplier = (float) sMax / thumbRange;
                    // The fraction a step leaves is carried to the next, so slow drags still move.
                    float move = (float) (dy * multiplier) + dragCarry;
                    // The cast truncates toward zero, so the carry keeps the drag's sign. Example:
                    // dy 0.1 at multiplier 4 gives 0.4, then 0.8, then 1.2, moving 1 px and
                    // carrying 0.2.
                    dragCarry = move - (int) move;
                    scrollY = Math.max(0, Math.min(sMax, scrollY + (int) move));
                }
            }
            // The drag is consumed even when the content fits and nothing scrolls.
            return true;
        }
        return super.mouseDragged(mx, my, btn, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        // Only the left button ends a drag, matching the left-click check that starts one.
        if (btn == 0) isDraggingScrollbar = false;
        return super.mouseReleased(mx, my, btn);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // No-op: render() draws the vanilla background itself.
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Nothing can be drawn without a graphics context.
        if (g == null) return;

        // ── PNG export path ─────────────────────────────────────────────────
        // While an export runs, each frame goes to the exporter until it
        // reports that it is done.
        if (activeImageExporter != null) {
            // Returning here skips the panel and widgets for every export frame; once the exporter
            // reports done, it is dropped and the next frame draws normally.
            boolean done = activeImageExporter.renderNextPNGExportFrame(minecraft, font, g, this.width, this.height);
            if (done) activeImageExporter = null;
            return;
        }

        // ── Normal render path ──────────────────────────────────────────────
        super.renderBackground(g, mx, my, pt);

        int panelX  = RecipeTreeRenderer.PANEL_MARGIN;
        int panelW  = panelWidth();

        // 1. Clean GL state — disable depth, enable blend for panel/scissor drawing.
        try (RenderStateGuard guard = new RenderStateGuard()) {
            guard.cleanUI();

            // 2. Panel background
            renderer.drawPanel(g, panelX, panelW, this.height);
            
            // 3. Scissored content area
            g.enableScissor(panelX - 4, 86, panelX + panelW + 4, this.height - 4);
            // Content origin shifted up by the scroll offset; mouseClicked uses the same formula
            // so hit-tests match what is drawn.
            int baseY = RecipeTreeRenderer.TOP_Y - scrollY;
            renderer.drawContent(g, this.font, lines, panelX, panelW, baseY, contentH, rootNode);
            // Scissoring ends before the scrollbar so the scrollbar, which lies outside the
            // content area, is not clipped.
            g.disableScissor();

            // 4. Scrollbar strip on the right
            renderer.drawScrollbar(g, panelX, panelW, scrollY, contentH, this.height);
            // guard closes here, restoring depth/blend state.
        }

        // 5. Widgets outside the guard
        super.render(g, mx, my, pt);

        // 6. Static UI elements on top of widgets
        renderer.drawTitle(this.font, g, panelX);
        // Title and quantity are drawn after super.render so they appear above the buttons.
        renderer.drawQuantity(this.font, g, this.width / 2, desiredQuantity);

        // 7. Notice label in the bottom right corner
        if (this.font != null) {
            String notice = "Notice: If you want to remove unused items or change recipes, just click on X or O";
            int textW = this.font.width(notice);
            // Right-aligned 10 px from the right edge and 15 px above the bottom, in an opaque
            // ARGB colour with shadow.
            g.drawString(this.font, notice, this.width - textW - 10, this.height - 15, 0xFFFF5555, true);
        }
    }

    // ── Panel width shared between render/layout/scrollbar ─────────────────
    private int panelWidth() { return this.width - 60 - 6 - 8; }

    /* ================================================================
     * Interaction
     * ================================================================ */

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Only left clicks are handled here; other buttons fall through to the default handling.
        if (btn == 0) {
            int panelX = RecipeTreeRenderer.PANEL_MARGIN;
            int panelW = panelWidth();

            // Scrollbar hit
            int sbX = panelX + panelW + 2, sbY = RecipeTreeRenderer.TOP_Y, sbH = Math.max(1, this.height - RecipeTreeRenderer.TOP_Y - 4);
            // Bounds are inclusive; pressing anywhere in the strip starts a drag without jumping
            // the thumb to the cursor.
            if (mx >= sbX && mx <= sbX + RecipeTreeRenderer.SCROLL_W && my >= sbY && my <= sbY + sbH) {
                isDraggingScrollbar = true;
                dragCarry = 0;
                return true;
            }

            // Rows are tested in layout order, and the first row whose button area matches handles
            // the click.
            int baseY = RecipeTreeRenderer.TOP_Y - scrollY;
            for (LayoutLine ln : lines) {
                if (ln.type() == LineType.MACHINE_RECIPE && ln.recipeOutput() != null) {
                    int ry = baseY + ln.y();
                    // A row reacts only to the top 60 px of its 75 px slot and only inside the
                    // panel's width.
                    if (my >= ry && my < ry + 60 && mx >= panelX && mx < panelX + panelW) {
                        // Buttons sit in a strip 60 px from the panel's right edge, sharing the
                        // vertical band ry + 13 to ry + 33: cycle at 0 to 20 px, remove at 30 to
                        // 50 px.
                        int buttonsX = panelX + panelW - 60;
                        int buttonsY = ry + 21; 
                        int delY = buttonsY - 8;
                        
                        // Remove item button
                        if (mx >= buttonsX + 30 && mx <= buttonsX + 50 && my >= delY && my <= delY + 20) {
                            // Exclusion is keyed by Item, so it applies to every occurrence of
                            // that item in the next build.
                            excludedItems.add(ln.recipeOutput().getItem());
                            rebuildTree();
                            return true;
                        }

                        // Cycle recipe button
                        if (ln.hasAlternativeRecipes() && mx >= buttonsX && mx <= buttonsX + 20 && my >= delY && my <= delY + 20) {
                            // Alternatives are fetched fresh from the level on each click.
                            List<RecipeHolder<?>> alts = RecipeTreeBuilder.getAllValidRecipes(minecraft.level, ln.recipeOutput().getItem());
                            if (!alts.isEmpty()) {
                                int idx = -1;
                                for (int i = 0; i < alts.size(); i++) {
                                    // Matched by identity; if the current recipe is not in the
                                    // list, idx stays -1 and the cycle starts at index 0. Example:
                                    // with 3 alternatives and the current one at index 2, the next
                                    // index wraps to 0.
                                    if (alts.get(i).value() == ln.recipe()) {
                                        idx = i; break;
                                    }
                                }
                                int nextIdx = (idx + 1) % alts.size();
                                // The preference is stored by recipe id, so it survives rebuilds
                                // and quantity changes.
                                preferredRecipes.put(ln.recipeOutput().getItem(), alts.get(nextIdx).id());
                                rebuildTree();
                                return true;
                            }
                            // The click is consumed even when no alternative was found.
                            return true;
                        }
                    }
                }
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    /**
     * Only delegates; the screen has no per-tick work of its own.
     */
    @Override public void tick() { super.tick(); }

    @Override
    public boolean keyPressed(int kc, int sc, int mod) {
        // Escape closes the screen directly instead of passing through the default key handling.
        if (kc == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }
        return super.keyPressed(kc, sc, mod);
    }

    /** The game keeps running while this screen is open. */
    @Override
    public boolean isPauseScreen() { return false; }
}
