/*
 * Lists the four kinds of line a LayoutLine can represent.
 */
package com.ralletia.screen;

enum LineType { MATERIAL_BOXES, MACHINE_HEADER, MACHINE_RECIPE, TREE_NODE }
