/*
 * Checks the crafter block entity's stored settings. A full set of settings survives a world save
 * and reload on both the server and client copies, and cleared values also clear on the client.
 * History is capped at 20 with newest first, the older single InputDirection key still loads, and
 * the auto-craft settings payload encodes and decodes to an equal record.
 */
package com.ralletia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralletia.block.entity.RalleTiaBlockEntity;
import com.ralletia.network.UpdateAutoCraftPayload;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** Block-entity settings through a save and load, the client copy, and the settings payload's codec. */
class PersistenceTest extends GameTestBase {
    private static ResourceLocation id(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    @Test
    void settingsSurviveAReloadAndReachTheClient() throws Exception {
        RalleTiaBlockEntity be = crafter();
        be.setSelectedRecipe(id("torch"));
        be.toggleFavorite(id("stick"));
        be.addToHistory(id("coal"));
        be.addToHistory(id("torch"));
        be.setRedstoneMode(2);
        be.setRedstonePolarity(true);
        be.setAutoCraft(true);
        be.setInputSides(Set.of("top", "back"));
        be.setOutputDirection("bottom");

        // reload returns a new server for the reloaded world, so the field is replaced before
        // crafter() and clientCrafter() read from it.
        server = server.reload();
        for (RalleTiaBlockEntity copy : List.of(crafter(), clientCrafter())) {
            assertEquals(id("torch"), copy.getSelectedRecipeId());
            assertEquals(List.of(id("stick")), copy.getFavorites());
            // Newest first: torch was added after coal.
            assertEquals(List.of(id("torch"), id("coal")), copy.getHistory());
            assertEquals(2, copy.getRedstoneMode());
            assertEquals(true, copy.getRedstonePolarity());
            assertEquals(true, copy.isAutoCraft());
            assertEquals(Set.of("top", "back"), copy.getInputSides());
            assertEquals("bottom", copy.getOutputDirection());
        }

        // A cleared recipe or side is left out of the update tag, and the client's copy clears it too.
        crafter().setSelectedRecipe(null);
        crafter().setOutputDirection(null);
        // One tick carries the update to the client.
        tick(1);
        assertNull(clientCrafter().getSelectedRecipeId());
        assertNull(clientCrafter().getOutputDirection());
    }

    @Test
    void historyKeepsTwentyNewestFirstAndMovesReAddsToTheFront() {
        RalleTiaBlockEntity be = crafter();
        // 21 adds to a 20-entry history drop the oldest, item0, leaving item20 first and item1
        // last.
        for (int i = 0; i < 21; i++) be.addToHistory(id("item" + i));
        assertEquals(20, be.getHistory().size());
        assertEquals(id("item20"), be.getHistory().getFirst());
        assertEquals(id("item1"), be.getHistory().getLast());
        // Re-adding item5 moves it to the front instead of duplicating it, so the size stays 20.
        be.addToHistory(id("item5"));
        assertEquals(id("item5"), be.getHistory().getFirst());
        assertEquals(20, be.getHistory().size());
    }

    @Test
    void theOldSingleInputDirectionKeyStillLoads() {
        CompoundTag tag = new CompoundTag();
        tag.putString("InputDirection", "left");
        // With only the old key present it loads as a one-side set.
        crafter().loadWithComponents(tag, RegistryAccess.BUILTIN);
        assertEquals(Set.of("left"), crafter().getInputSides());
        // An empty InputSides list next to the old key loads as no sides.
        tag.put("InputSides", new net.minecraft.nbt.ListTag());
        crafter().loadWithComponents(tag, RegistryAccess.BUILTIN);
        assertEquals(Set.of(), crafter().getInputSides(), "the list wins over the old key");
    }

    @Test
    void settingsPayloadRoundTripsTheOptionalSideAndTheList() {
        // Both an absent and a present output side are round-tripped.
        for (String output : new String[] {null, "right"}) {
            UpdateAutoCraftPayload sent = new UpdateAutoCraftPayload(CRAFTER, 2, true, false, true, List.of("top", "left"), output);
            ByteBuf buf = Unpooled.buffer();
            UpdateAutoCraftPayload.STREAM_CODEC.encode(buf, sent);
            assertEquals(sent, UpdateAutoCraftPayload.STREAM_CODEC.decode(buf));
            // No bytes remain after decoding, so the codec reads exactly what it wrote.
            assertEquals(0, buf.readableBytes());
        }
    }
}
