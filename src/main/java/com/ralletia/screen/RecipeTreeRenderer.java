/*
 * Draws a recipe-tree screen from a precomputed list of layout lines: the background panel, title,
 * quantity label, scrollbar and the scrollable content. drawContent first draws connector lines
 * between tree nodes, then sends each line, by its type, to a painter for tree nodes, material
 * lists, machine headers or recipe boxes. Every line is placed at baseY plus its own y offset, so
 * the caller scrolls the content by shifting baseY. Most item drawing runs inside a
 * RenderStateGuard try-with-resources block with depth testing enabled, and text is drawn only
 * when a Font is given.
 */
package com.ralletia.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.SmokingRecipe;

/**
 * Responsável por todo o desenho (presentation).
 * Não percorre árvore nem agrega materiais — recebe o layout pronto.
 */
class RecipeTreeRenderer {

    /**
     * Package-visible layout sizes: row height, indent per tree depth, section height, scrollbar
     * width, panel margin and the y where scrollable content starts; drawScrollbar also uses TOP_Y
     * to size its track.
     */
    static final int NODE_H = 26;
    static final int INDENT = 24;
    static final int SECTION_H = 28;
    static final int SCROLL_W = 6;
    static final int PANEL_MARGIN = 30;
    static final int TOP_Y = 90;

    /**
     * ARGB colors: the high byte is alpha, so 0x88FFFFFF is white at about half opacity and 0xFF
     * values are opaque.
     */
    private static final int PANEL_COLOR = 0xFF1E1E2E;
    private static final int CONNECTOR_COLOR = 0x88FFFFFF;
    private static final int TRUNK_COLOR = 0x55FFFFFF;
    private static final int HEADER_LINE_COLOR = 0xFF89B4FA;
    private static final int HEADER_TEXT_COLOR = 0xFF89B4FA;
    private static final int HEADER_BG_COLOR = 0x55313244;
    private static final int NODE_BG = 0x44313244;
    private static final int ROOT_BG = 0x22224455;
    private static final int RAW_QTY_COLOR = 0xFFA6E3A1;
    private static final int QTY_COLOR = 0xFFCDD6F4;
    private static final int NAME_COLOR = 0xFFCDD6F4;
    private static final int ROOT_NAME_COLOR = 0xFFFFFFAA;
    private static final int BADGE_BG = 0x66313244;
    private static final int BADGE_TEXT_COLOR = 0xFF89B4FA;
    private static final int SCROLLBAR_TRACK = 0x55313244;
    private static final int SCROLLBAR_THUMB = 0xAA89B4FA;
    private static final int TITLE_COLOR = 0xFF89B4FA;
    private static final int QTY_DISPLAY_COLOR = 0xFFCDD6F4;

    void drawPanel(GuiGraphics g, int px, int pw, int height) {
        // The fill reaches 4 pixels past each side of the panel width and covers the whole height
        // from y 0.
        g.fill(px - 4, 0, px + pw + 4, height, PANEL_COLOR);
    }

    /**
     * Desenha o conteúdo com os botões de ação habilitados.
     */
    void drawContent(GuiGraphics g, Font font, List<LayoutLine> lines,
                     int px, int pw, int baseY, int contentH, RecipeTreeBuilder.RecipeNode rootNode) {
        // Passes drawActions as true, so recipe boxes also get their swap and delete buttons.
        drawContent(g, font, lines, px, pw, baseY, contentH, rootNode, true);
    }

    void drawContent(GuiGraphics g, Font font, List<LayoutLine> lines,
                     int px, int pw, int baseY, int contentH, RecipeTreeBuilder.RecipeNode rootNode, boolean drawActions) {
        // Connectors are drawn before any node, so item icons and text paint over the ends of the
        // lines.
        drawConnectors(g, px, baseY, lines, rootNode);

        for (LayoutLine ln : lines) {
            // Null entries are skipped, and a line of any other type, or a TREE_NODE line without
            // a node, draws nothing.
            if (ln == null) continue;
            int y = baseY + ln.y();

            if (ln.type() == LineType.MATERIAL_BOXES) {
                drawMaterialBoxes(g, font, ln, px, pw, y);
            } else if (ln.type() == LineType.MACHINE_HEADER) {
                drawMachineHeader(g, font, ln, px, pw, y);
            } else if (ln.type() == LineType.MACHINE_RECIPE) {
                drawMachineRecipe(g, font, ln, px, pw, y, drawActions);
            } else if (ln.type() == LineType.TREE_NODE && ln.node() != null) {
                drawTreeNode(g, font, ln.node(), px, y);
            }
        }
    }

    private void drawTreeNode(GuiGraphics g, Font font, RecipeTreeBuilder.RecipeNode node, int px, int y) {
        // The icon moves right by INDENT for each depth level: at depth 2 it sits at px + 10 + 48
        // = px + 58. drawConnectors uses the same formula to place its trunks and arms, so the two
        // must change together.
        int itemX = px + 10 + (node.depth * INDENT);

        if (!node.stack.isEmpty()) {
            ItemStack stack = node.stack;

            // The guard is closed when the block ends, even if item rendering throws.
            try (RenderStateGuard guard = new RenderStateGuard()) {
                RenderSystem.enableDepthTest();
                g.renderItem(stack, itemX, y + 5);
                g.renderItemDecorations(font, stack, itemX, y + 5);
            }

            if (font != null) {
                // The label is the display name plus the node's total, as in "Name x12", drawn 20
                // pixels right of the 16-pixel icon.
                String text = stack.getHoverName().getString() + " x" + node.totalQuantity;
                g.drawString(font, text, itemX + 20, y + 9, QTY_COLOR, false);
            }
        }
    }

    private void drawMaterialBoxes(GuiGraphics g, Font font, LayoutLine ln, int px, int pw, int y) {
        // Splits the width into two equal columns with a 20-pixel gap: with pw 300 each column is
        // 140 wide and the second starts at px + 160.
        int boxW = (pw - 20) / 2;
        int box1X = px;
        int box2X = px + boxW + 20;

        // Títulos
        if (font != null) {
            g.drawString(font, "ITENS BASE:", box1X, y, HEADER_LINE_COLOR, false);
            g.drawString(font, "ITENS INTERMEDIÁRIOS:", box2X, y, HEADER_LINE_COLOR, false);
        }

        // Listar Itens Base
        int cy1 = y + 16;
        // Rows start 16 pixels below the title and step down 18 pixels per node; a null list
        // leaves the column empty.
        if (ln.rawMaterials() != null) {
            for (RecipeTreeBuilder.RecipeNode n : ln.rawMaterials()) {
                drawListItem(g, font, n, box1X, cy1);
                cy1 += 18; // Espaçamento
            }
        }

        // Listar Itens Intermediários
        int cy2 = y + 16;
        // The second column is filled the same way with its own y counter, so the two lists can
        // differ in length.
        if (ln.intermMaterials() != null) {
            for (RecipeTreeBuilder.RecipeNode n : ln.intermMaterials()) {
                drawListItem(g, font, n, box2X, cy2);
                cy2 += 18;
            }
        }
    }

    private void drawListItem(GuiGraphics g, Font font, RecipeTreeBuilder.RecipeNode node, int x, int y) {
        // A node with an empty stack draws nothing, but the caller still moves down 18 pixels, so
        // it leaves a blank row.
        if (node.stack.isEmpty()) return;

        // Ícone
        try (RenderStateGuard guard = new RenderStateGuard()) {
            RenderSystem.enableDepthTest();
            g.renderItem(node.stack, x, y);
            g.renderItemDecorations(font, node.stack, x, y);
        }

        // Texto
        if (font != null) {
            // The name is cut to 100 pixels so that, starting at x + 18, it ends before the
            // quantity column at x + 120.
            String text = font.plainSubstrByWidth(node.stack.getHoverName().getString(), 100);
            g.drawString(font, text, x + 18, y + 4, QTY_COLOR, false);

            String qty = "x" + node.totalQuantity;
            g.drawString(font, qty, x + 120, y + 4, QTY_COLOR, false);
        }
    }

    private void drawMachineHeader(GuiGraphics g, Font font, LayoutLine ln, int px, int pw, int y) {
        // Ícone do Output
        if (ln.recipeOutput() != null && !ln.recipeOutput().isEmpty()) {
            g.renderItem(ln.recipeOutput(), px, y);
        }
        if (font != null) {
            // Uses "Recipe" as the title when the line has no machine name.
            String title = ln.machineName() != null ? ln.machineName() : "Recipe";
            g.drawString(font, title, px + 20, y + 4, HEADER_LINE_COLOR, false);
        }
    }
    private void drawMachineRecipe(GuiGraphics g, Font font, LayoutLine ln, int px, int pw, int boxY, boolean drawActions) {
        // The box is 60 pixels tall for every recipe type; the 3x3 grid of 18-pixel slots starts 3
        // pixels down and ends at 57.
        int bgH = 60; // Altura da caixa

        // Fundo Escuro
        g.fill(px, boxY, px + pw, boxY + bgH, 0xFF2A2A3A); // Darker bg
        g.renderOutline(px, boxY, pw, bgH, 0xFF5A5A6A);

        Recipe<?> recipe = ln.recipe();
        if (recipe == null) return;

        // --- LÓGICA DE SLOTS ---
        if (recipe instanceof CraftingRecipe) {
            // Grid 3x3
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    // Slot positions step by 18 pixels: row 1, column 2 sits at px + 44, boxY +
                    // 21.
                    int sx = px + 8 + (c * 18);
                    int sy = boxY + 3 + (r * 18);
                    g.fill(sx, sy, sx + 18, sy + 18, 0xFF1A1A2A);
                }
            }

            // Renderiza Itens (com rotação entre alternativas)
            NonNullList<Ingredient> ings = recipe.getIngredients();
            boolean isShaped = recipe instanceof ShapedRecipe;
            // Shaped ingredients are read row by row using the recipe's own width, and other
            // crafting recipes are read as 3 wide; in a 2-wide shaped recipe, index 3 lands at row
            // 1, column 1.
            int width = isShaped ? ((ShapedRecipe) recipe).getWidth() : 3;

            for (int i = 0; i < ings.size(); i++) {
                int r = isShaped ? (i / width) : (i / 3);
                int c = isShaped ? (i % width) : (i % 3);

                // Indexes that map outside the 3x3 grid are not drawn.
                if (r < 3 && c < 3) {
                    Ingredient ing = ings.get(i);
                    if (!ing.isEmpty() && ing.getItems().length > 0) {
                        // Animação simples
                        ItemStack[] items = ing.getItems();
                        // Whole seconds since the epoch, modulo the number of alternatives, pick
                        // the item, so the slot shows the next alternative each second: with 3
                        // alternatives, second 7 shows index 1.
                        int tick = (int)((System.currentTimeMillis() / 1000) % items.length);
                        ItemStack toDraw = items[tick];

                        int sx = px + 8 + (c * 18);
                        int sy = boxY + 3 + (r * 18);

                        // Desenha item dentro do slot
                        try (RenderStateGuard guard = new RenderStateGuard()) {
                            RenderSystem.enableDepthTest();
                            g.renderItem(toDraw, sx + 1, sy + 1);
                        }
                    }
                }
            }
        }
        else if (recipe instanceof SmeltingRecipe || recipe instanceof BlastingRecipe || recipe instanceof SmokingRecipe || recipe instanceof CampfireCookingRecipe) {
            // Forno Vertical
            int sx = px + 20;
            // Cooking recipes get an input slot and a second empty slot 25 pixels lower; only the
            // first ingredient is shown, cycling as in the grid.
            int sy = boxY + 5;

            g.fill(sx, sy, sx + 18, sy + 18, 0xFF1A1A2A); // Input
            g.fill(sx, sy + 25, sx + 18, sy + 25 + 18, 0xFF1A1A2A); // Fuel

            // Renderiza Input
            NonNullList<Ingredient> ings = recipe.getIngredients();
            if (!ings.isEmpty() && !ings.get(0).isEmpty()) {
                ItemStack[] items = ings.get(0).getItems();
                if (items.length > 0) {
                    int tick = (int)((System.currentTimeMillis() / 1000) % items.length);
                    try (RenderStateGuard guard = new RenderStateGuard()) {
                        RenderSystem.enableDepthTest();
                        g.renderItem(items[tick], sx + 1, sy + 1);
                    }
                }
            }

            // Indicador de Energia
            if (font != null) g.drawString(font, "Y", sx + 5, sy + 19, 0xFFFFAA00, false);
        }
        else {
            // Outros - Genérico simples
            int sx = px + 8;
            int sy = boxY + 20;
            // Other recipe types get their ingredients from RecipeTreeBuilder and show at most the
            // first four in a row, each as its first alternative; sx only advances when a slot is
            // drawn, so empty ingredients leave no gap.
            NonNullList<Ingredient> ings = RecipeTreeBuilder.getRecipeIngredients(recipe);
            for (int i = 0; i < Math.min(ings.size(), 4); i++) {
                Ingredient ing = ings.get(i);
                if (!ing.isEmpty() && ing.getItems().length > 0) {
                    g.fill(sx, sy, sx + 18, sy + 18, 0xFF1A1A2A);
                    try (RenderStateGuard guard = new RenderStateGuard()) {
                        RenderSystem.enableDepthTest();
                        g.renderItem(ing.getItems()[0], sx + 1, sy + 1);
                    }
                    sx += 20;
                }
            }
        }

        // Seta
        if (font != null) g.drawString(font, "->", px + 80, boxY + 26, 0xFFFFFFFF, false);

        // --- QUANTIDADE E OUTPUT ---
        int outX = px + 110;
        // The 26-pixel output slot at boxY + 17 is centered in the 60-pixel box, since 17 + 26 +
        // 17 = 60.
        int outY = boxY + 17; // Centraliza slot

        g.fill(outX, outY, outX + 26, outY + 26, 0xFF1A1A2A); // Slot maior

        if (ln.recipeOutput() != null && !ln.recipeOutput().isEmpty()) {
            // Without a recipe the line counts as one craft, and its own output stack is shown
            // with the requested quantity.
            int crafts = 1;
            int totalYield = ln.recipeQuantity();
            ItemStack baseOut = ln.recipeOutput();

            // Calcula quantos crafts são necessários a partir do rendimento da receita
            if (ln.recipe() != null) {
                // The output is taken again from the recipe's result for the current level's
                // registries, so the per-craft count comes from the recipe itself.
                RegistryAccess reg = Minecraft.getInstance().level.registryAccess();
                baseOut = ln.recipe().getResultItem(reg);
                // The yield is floored at 1 so a zero count cannot divide by zero. Crafts round
                // up: needing 10 with a yield of 4 gives ceil(2.5) = 3 crafts and a total of 12.
                int yield = Math.max(1, baseOut.getCount());
                crafts = (int) Math.ceil((double) ln.recipeQuantity() / yield);
                totalYield = crafts * yield;
            }

            // Renderiza Item com Guard
            try (RenderStateGuard guard = new RenderStateGuard()) {
                RenderSystem.enableDepthTest();
                g.renderItem(baseOut, outX + 5, outY + 5); // +5 pra centralizar no slot 26px
                g.renderItemDecorations(font, baseOut, outX + 5, outY + 5);
            }

            // Texto Quantidade
            if (font != null) {
                String txt;
                // With a single craft, the requested quantity is shown instead of the yield.
                if (crafts > 1) txt = "x" + crafts + " crafts (total: " + totalYield + ")";
                else txt = "x" + ln.recipeQuantity();

                g.drawString(font, txt, outX + 32, outY + 9, QTY_COLOR, false);
            }

            // --- RENDER DOS BOTÕES (SE PERMITIDO) ---
            if (drawActions) {
                // Both buttons are 20 pixels square and 10 pixels below the box top: the swap
                // button sits at pw - 60 from px, and the delete button runs from btnX + 30 to
                // btnX + 50.
                int btnX = px + pw - 60;
                int btnY = boxY + 10;

                // Botão Trocar (Só se houver alternativas)
                if (ln.hasAlternativeRecipes()) {
                    g.fill(btnX, btnY, btnX + 20, btnY + 20, 0xFF333344);
                    // Ícone de "O" ou troca
                    if (font != null) g.drawString(font, "O", btnX + 6, btnY + 6, 0xFF00AAFF, false);
                }

                // Botão Excluir (Sempre)
                g.fill(btnX + 30, btnY, btnX + 50, btnY + 20, 0xFF442222);
                if (font != null) g.drawString(font, "X", btnX + 37, btnY + 6, 0xFFFF5555, false);
            }
        }
    }

    void drawScrollbar(GuiGraphics g, int px, int pw, int scrollY, int contentH, int height) {
        // sMax is how far content plus the top offset extends below the screen height; when
        // everything fits there is nothing to scroll and no bar is drawn.
        int sMax = Math.max(0, contentH + TOP_Y - height);
        if (sMax <= 0) return;

        // The track sits 2 pixels right of the panel and runs from TOP_Y to 4 pixels above the
        // bottom, at least 1 pixel tall.
        int sbX = px + pw + 2, sbY = TOP_Y, sbH = Math.max(1, height - TOP_Y - 4);
        g.fill(sbX, sbY, sbX + SCROLL_W, sbY + sbH, SCROLLBAR_TRACK);

        // The thumb length is the visible share of the content: with height 400 and contentH 600,
        // sbH is 306, the ratio is 306 / 690 ≈ 0.443 and thumbH is 136, never under 10.
        float ratio = (float) sbH / Math.max(1, contentH + TOP_Y);
        int thumbH = Math.max(10, Math.round(sbH * ratio));
        int thumbRange = sbH - thumbH;
        // scrollY from 0 to sMax maps linearly onto 0 to thumbRange: in the example sMax is 290
        // and thumbRange is 170, so scrollY 145 puts the thumb 85 pixels down. The Math.min on the
        // next line keeps the thumb inside the track.
        int thumbY = thumbRange > 0 ? sbY + Math.round((float) scrollY / Math.max(1, sMax) * thumbRange) : sbY;
        g.fill(sbX, thumbY, sbX + SCROLL_W, Math.min(sbY + sbH, thumbY + thumbH), SCROLLBAR_THUMB);
    }

    /**
     * Desenha título usando cor do tema.
     */
    void drawTitle(Font font, GuiGraphics g, int px) {
        if (font == null) return;
        try (RenderStateGuard guard = new RenderStateGuard()) {
            guard.cleanUI();
            // Drawn at a fixed y of 10, from a translation key, so the text follows the game's
            // language.
            g.drawString(font, Component.translatable("gui.ralletia.recipe_tree"), px, 10, HEADER_TEXT_COLOR, false);
        }
    }

    /**
     * Desenha quantidade usando cor do tema.
     */
    void drawQuantity(Font font, GuiGraphics g, int cx, int quantity) {
        if (font == null) return;
        try (RenderStateGuard guard = new RenderStateGuard()) {
            guard.cleanUI();
            String qtyStr = String.valueOf(quantity);
            int qtyWidth = font.width(qtyStr);
            // Subtracting half the text width centers the number on cx, at a fixed y of 60.
            g.drawString(font, Component.literal(qtyStr), cx - qtyWidth / 2, 60, QTY_COLOR, false);
        }
    }

    private void drawConnectors(GuiGraphics g, int px, int baseY, List<LayoutLine> lines, RecipeTreeBuilder.RecipeNode rootNode) {
        if (lines.isEmpty()) return;

        for (int i = 0; i < lines.size(); i++) {
            LayoutLine parentLine = lines.get(i);

            // Segurança: Garante que a linha e o nó existem
            if (parentLine == null || parentLine.type() != LineType.TREE_NODE || parentLine.node() == null) continue;

            RecipeTreeBuilder.RecipeNode parentNode = parentLine.node();

            // Se não tem filhos, pula
            if (parentNode.children == null || parentNode.children.isEmpty()) continue;

            // Varre os filhos
            int lastChildY = -1;
            List<LayoutLine> childrenLines = new ArrayList<>();

            // Scans forward: lines exactly one level deeper are direct children, deeper ones are
            // grandchildren and are passed over, and the first line at the parent's depth or
            // shallower ends the subtree. This relies on tree lines being in depth-first order.
            for (int j = i + 1; j < lines.size(); j++) {
                LayoutLine ln = lines.get(j);
                if (ln == null || ln.type() != LineType.TREE_NODE || ln.node() == null) continue;

                if (ln.node().depth == parentNode.depth + 1) {
                    childrenLines.add(ln);
                    lastChildY = ln.y();
                } else if (ln.node().depth <= parentNode.depth) {
                    break;
                }
            }

            // The list can be empty even when the node has children, if none of them appear in the
            // lines; then nothing is drawn for this parent.
            if (!childrenLines.isEmpty()) {
                // --- GEOMETRIA ---

                // 1. Calcula o X do PAI (De onde o tronco sai)
                // (px + 10 é a margem) + (depth * INDENT) é a offset do nó
                // + 8 centraliza no ícone de 16px
                int parentX = px + 10 + (parentNode.depth * INDENT) + 8;

                // 2. Calcula o Y do PAI
                // 5 é o padding do topo da linha + 16 da altura do ícone
                // Isso começa logo ABAIXO do ícone
                int parentY = baseY + parentLine.y() + 5 + 16;

                // 3. O fim do tronco vertical (metade da altura do item do último filho)
                int childMidY = baseY + lastChildY + 5 + 8;

                // --- DESENHO (RETICULADO) ---

                // A: Desce o TRONCO Vertical (Do pai até a metade do último filho)
                g.fill(parentX, parentY, parentX + 1, childMidY, CONNECTOR_COLOR);

                // B: Gera os BRAÇOS Horizontais (Para cada filho)
                for (LayoutLine childLine : childrenLines) {
                    // Y de cada filho (pra alinhar na sua linha correta)
                    int childY_Mid = baseY + childLine.y() + 5 + 8;
                    // Each arm ends at the child's icon edge, which for a direct child is always
                    // 16 pixels right of the trunk (INDENT 24 minus the 8-pixel center offset).
                    int childX_Start = px + 10 + (childLine.node().depth * INDENT);

                    // Linha Horizontal: Vai do Tronco -> até o Item do Filho
                    g.fill(parentX, childY_Mid, childX_Start, childY_Mid + 1, CONNECTOR_COLOR);
                }
            }
        }
    }
}
