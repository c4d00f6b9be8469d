/*
 * Client form for one order terminal: it collects order, item, count, reward, endpoint and route
 * text, checks numbers and the UUID locally, and turns each button into one packet keyed by the
 * terminal position. Order actions travel as OrderTerminalActionPacket with an action code (0 on
 * open, 1 create, 2 claim, 3 fulfil, 4 cancel), while dispatch uses AutomatedDeliveryPacket. No
 * reply is handled here: report() only stores a local line that render() draws in the footer until
 * the next report, and final checks are left to the server.
 */
package com.torvafen.icreateordernetworking.client;

import com.torvafen.icreateordernetworking.network.AutomatedDeliveryPacket;
import com.torvafen.icreateordernetworking.network.OrderTerminalActionPacket;
import com.torvafen.icreateordernetworking.orders.OrderService;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class OrderTerminalScreen extends Screen {
    /**
     * The panel is 356x300 while the widgets sit in a 340x282 block centred on the same screen,
     * giving an 8 px side margin and a 9 px top margin; render recomputes both origins from width
     * and height every frame.
     */
    private static final int PANEL_WIDTH = 356;
    private static final int PANEL_HEIGHT = 300;
    private static final int AMBER = 0xFFFFB347;
    private static final int MUTED = 0xFFB7C0C9;
    private static final int PANEL = 0xF0182029;
    private static final int INSET = 0xFF111820;
    private final BlockPos terminalPos;
    private EditBox orderId;
    private EditBox itemId;
    private EditBox count;
    private EditBox reward;
    private EditBox source;
    private EditBox destination;
    private EditBox route;
    /**
     * Empty feedback makes the footer show the default READY line; feedbackError picks red or
     * green text.
     */
    private String feedback = "";
    private boolean feedbackError;

    public OrderTerminalScreen(BlockPos terminalPos) {
        super(Component.literal("Order Terminal"));
        // immutable() detaches the stored position from a mutable BlockPos the caller might keep
        // changing.
        this.terminalPos = terminalPos.immutable();
    }

    @Override
    protected void init() {
        // Example: an 854x480 screen gives left 257 and top 99; render derives the same values, so
        // the wells line up with these boxes.
        int left = (width - 340) / 2;
        int top = (height - 282) / 2;
        // 36 characters is the length of a UUID in its usual hyphenated form.
        orderId = addRenderableWidget(new EditBox(font, left, top + 35, 340, 18,
                Component.literal("Order UUID")));
        orderId.setMaxLength(36);
        // The first row splits 340 px as 185 + 7 + 65 + 7 + 76 across item, count and reward, and
        // the endpoint row as 165 + 10 + 165.
        itemId = addRenderableWidget(new EditBox(font, left, top + 62, 185, 18,
                Component.literal("Item ID")));
        itemId.setMaxLength(256); itemId.setValue("minecraft:stone");
        count = addRenderableWidget(new EditBox(font, left + 192, top + 62, 65, 18,
                Component.literal("Count")));
        // Length caps only bound typing: five digits admit 99999, so the real 1..4096 count and
        // 0..100000 reward ranges are enforced in parseInteger.
        count.setMaxLength(5); count.setValue("1");
        reward = addRenderableWidget(new EditBox(font, left + 264, top + 62, 76, 18,
                Component.literal("Reward")));
        reward.setMaxLength(7); reward.setValue("0");
        source = addRenderableWidget(new EditBox(font, left, top + 116, 165, 18,
                Component.literal("Source x,y,z")));
        source.setMaxLength(64); source.setValue("0,64,0");
        destination = addRenderableWidget(new EditBox(font, left + 175, top + 116, 165, 18,
                Component.literal("Destination x,y,z")));
        destination.setMaxLength(64); destination.setValue("10,64,10");
        route = addRenderableWidget(new EditBox(font, left, top + 170, 165, 18,
                Component.literal("Route")));
        route.setMaxLength(32); route.setValue("TRAIN");

        addRenderableWidget(Button.builder(Component.literal("CREATE"), button -> createOrder())
                .bounds(left, top + 205, 82, 20).build());
        addRenderableWidget(Button.builder(Component.literal("CLAIM"), button -> sendOrderAction(OrderTerminalActionPacket.CLAIM))
                .bounds(left + 86, top + 205, 78, 20).build());
        addRenderableWidget(Button.builder(Component.literal("FULFIL"), button -> fulfilOrder())
                .bounds(left + 168, top + 205, 78, 20).build());
        addRenderableWidget(Button.builder(Component.literal("CANCEL"), button -> sendOrderAction(OrderTerminalActionPacket.CANCEL))
                .bounds(left + 250, top + 205, 90, 20).build());
        addRenderableWidget(Button.builder(Component.literal("DISPATCH SHIPMENT"), button -> dispatchShipment())
                .bounds(left, top + 232, 165, 20).build());
        addRenderableWidget(Button.builder(Component.literal("CLOSE"), button -> onClose())
                .bounds(left + 175, top + 232, 165, 20).build());
        setInitialFocus(orderId);
        // Opening the screen sends action 0 with every other field blank or zero; init runs again
        // when the window is resized, so this packet is sent again then too.
        PacketDistributor.sendToServer(new OrderTerminalActionPacket(
                terminalPos, OrderTerminalActionPacket.OPEN, "", 0, 0, "", ""));
    }

    private void createOrder() {
        // Both numbers must parse before anything is sent; a blank item ID is also rejected, but
        // its format is left to the server.
        Integer requestedCount = parseInteger(count.getValue(), 1, OrderService.MAX_ORDER_COUNT);
        Integer rewardPerItem = parseInteger(reward.getValue(), 0, OrderService.MAX_REWARD_PER_ITEM);
        if (requestedCount == null || rewardPerItem == null || itemId.getValue().isBlank()) {
            report("Invalid item ID, count, or reward.", true); return;
        }
        // Action 1 carries item, count and reward only; the order ID and the last string are left
        // empty.
        PacketDistributor.sendToServer(new OrderTerminalActionPacket(terminalPos,
                OrderTerminalActionPacket.CREATE, itemId.getValue().trim(), requestedCount,
                rewardPerItem, "", ""));
        report("Create request sent to server.", false);
    }

    private void sendOrderAction(int action) {
        // Claim (2) and cancel (4) send only the order ID, with the numbers zeroed and the item
        // blank.
        if (!validOrderId()) return;
        PacketDistributor.sendToServer(new OrderTerminalActionPacket(terminalPos, action,
                "", 0, 0, orderId.getValue().trim(), ""));
        report("Order action sent to server.", false);
    }

    private void fulfilOrder() {
        if (!validOrderId()) return;
        Integer requestedCount = parseInteger(count.getValue(), 1, OrderService.MAX_ORDER_COUNT);
        if (requestedCount == null) { report("Enter a valid fulfilment count.", true); return; }
        // Fulfil (3) sends the count plus a new random UUID string per click, so no two fulfil
        // packets carry the same last field.
        PacketDistributor.sendToServer(new OrderTerminalActionPacket(terminalPos,
                OrderTerminalActionPacket.FULFIL, "", requestedCount, 0,
                orderId.getValue().trim(), UUID.randomUUID().toString()));
        report("Fulfilment request sent to server.", false);
    }

    private void dispatchShipment() {
        if (!validOrderId()) return;
        Integer requestedCount = parseInteger(count.getValue(), 1, OrderService.MAX_ORDER_COUNT);
        // Upper-cased with Locale.ROOT so "train" becomes "TRAIN" whatever the default locale; the
        // route name isn't otherwise checked here.
        String routeName = route.getValue().trim().toUpperCase(Locale.ROOT);
        if (requestedCount == null || source.getValue().isBlank() || destination.getValue().isBlank()) {
            report("Enter a valid count and both endpoint coordinates.", true); return;
        }
        // Endpoints are joined unparsed with '>', so the defaults give "0,64,0>10,64,10"; on the
        // client they are only checked for being blank.
        String sourceReference = source.getValue().trim() + ">" + destination.getValue().trim();
        PacketDistributor.sendToServer(new AutomatedDeliveryPacket(terminalPos, orderId.getValue().trim(),
                requestedCount, routeName, sourceReference, UUID.randomUUID().toString()));
        report("Shipment request sent to server.", false);
    }

    private boolean validOrderId() {
        // UUID.fromString throws IllegalArgumentException for malformed input, which becomes a red
        // footer message and blocks the send.
        try { UUID.fromString(orderId.getValue().trim()); return true; }
        catch (IllegalArgumentException exception) { report("Enter the full order UUID first.", true); return false; }
    }

    /**
     * Messages say only that a packet was sent, not whether the server accepted it.
     */
    private void report(String message, boolean error) { feedback = message; feedbackError = error; }

    private static Integer parseInteger(String value, int minimum, int maximum) {
        // Trims before parsing and returns null both for non-numbers and for values outside the
        // inclusive range: with 1..4096, " 12 " gives 12 while "5000" and "abc" give null.
        try { int parsed = Integer.parseInt(value.trim());
            return parsed >= minimum && parsed <= maximum ? parsed : null; }
        catch (RuntimeException exception) { return null; }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        int panelLeft = (width - PANEL_WIDTH) / 2;
        int panelTop = (height - PANEL_HEIGHT) / 2;
        int left = (width - 340) / 2;
        int top = (height - 282) / 2;

        // Layers are drawn back to front: dark border, panel body, header bar with its amber
        // underline and marker, section dividers, then the footer strip with its amber top edge.
        graphics.fill(panelLeft, panelTop, panelLeft + PANEL_WIDTH, panelTop + PANEL_HEIGHT, 0xFF05080C);
        graphics.fill(panelLeft + 2, panelTop + 2, panelLeft + PANEL_WIDTH - 2,
                panelTop + PANEL_HEIGHT - 2, PANEL);
        graphics.fill(panelLeft + 3, panelTop + 3, panelLeft + PANEL_WIDTH - 3, panelTop + 31, 0xFF28333E);
        graphics.fill(panelLeft + 3, panelTop + 31, panelLeft + PANEL_WIDTH - 3, panelTop + 33, AMBER);
        graphics.fill(panelLeft + 10, panelTop + 10, panelLeft + 14, panelTop + 24, AMBER);
        graphics.fill(panelLeft + 12, panelTop + 91, panelLeft + PANEL_WIDTH - 12, panelTop + 92, 0xFF46515D);
        graphics.fill(panelLeft + 12, panelTop + 145, panelLeft + PANEL_WIDTH - 12, panelTop + 146, 0xFF46515D);
        graphics.fill(panelLeft + 12, panelTop + 198, panelLeft + PANEL_WIDTH - 12, panelTop + 199, 0xFF46515D);
        graphics.fill(panelLeft + 3, panelTop + PANEL_HEIGHT - 25, panelLeft + PANEL_WIDTH - 3,
                panelTop + PANEL_HEIGHT - 3, INSET);
        graphics.fill(panelLeft + 3, panelTop + PANEL_HEIGHT - 25, panelLeft + PANEL_WIDTH - 3,
                panelTop + PANEL_HEIGHT - 24, AMBER);

        // Recessed wells behind the input fields.
        fieldWell(graphics, left, top + 35, 340, 18);
        fieldWell(graphics, left, top + 62, 185, 18);
        fieldWell(graphics, left + 192, top + 62, 65, 18);
        fieldWell(graphics, left + 264, top + 62, 76, 18);
        fieldWell(graphics, left, top + 116, 165, 18);
        fieldWell(graphics, left + 175, top + 116, 165, 18);
        fieldWell(graphics, left, top + 170, 165, 18);

        graphics.fill(left, top + 185, left + 340, top + 187, 0xFF35424F);
        graphics.fill(left, top + 185, left + 62, top + 187, AMBER);

        // Twelve 2 px ticks step 5 px leftwards from panelLeft + 338 to panelLeft + 283; ticks 0
        // to 7, the rightmost eight, are amber and the last four grey.
        for (int tick = 0; tick < 12; tick++) {
            int tickX = panelLeft + PANEL_WIDTH - 18 - tick * 5;
            graphics.fill(tickX, panelTop + 12, tickX + 2, panelTop + 17, tick < 8 ? AMBER : 0xFF56616D);
        }
        // Text and bars are drawn before super.render, which then paints the edit boxes and
        // buttons on top of the wells.
        graphics.drawString(font, "ICREATE // ORDER NETWORK", panelLeft + 22, panelTop + 8, AMBER);
        graphics.drawString(font, "LOGISTICS CONTROL TERMINAL", panelLeft + 22, panelTop + 19, 0xFFE3E8ED);
        graphics.drawString(font, "01  ORDER DETAILS", left, top + 23, AMBER);
        graphics.drawString(font, "02  RESOURCE REQUEST", left, top + 50, AMBER);
        graphics.drawString(font, "03  SHIPMENT ENDPOINTS", left, top + 104, AMBER);
        graphics.drawString(font, "04  ROUTE & ACTIONS", left, top + 158, AMBER);
        graphics.drawString(font, "TRAIN / AIRSHIP depend on installed integrations",
                left + 174, top + 174, MUTED);

        // The footer shows the latest report in red or green, or the default status line while
        // nothing has been reported.
        if (!feedback.isBlank()) {
            int feedbackColor = feedbackError ? 0xFFFF7777 : 0xFFB8E7B8;
            graphics.drawString(font, feedback, panelLeft + 12, panelTop + PANEL_HEIGHT - 17, feedbackColor);
        } else {
            graphics.drawString(font, "READY  //  SERVER VALIDATES ALL REQUESTS",
                    panelLeft + 12, panelTop + PANEL_HEIGHT - 17, MUTED);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn once, at the start of render, so super.render draws none over the panel.
    }

    private static void fieldWell(GuiGraphics graphics, int x, int y, int width, int height) {
        // A 1 px dark frame outside the box, the fill, then a light top line and a dark bottom
        // line give the recessed look; the inner rectangle matches the EditBox bounds exactly.
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF070B10);
        graphics.fill(x, y, x + width, y + height, 0xFF26313B);
        graphics.fill(x, y, x + width, y + 1, 0xFF52606D);
        graphics.fill(x, y + height - 1, x + width, y + height, 0xFF111820);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer game running while the terminal is open.
        return false;
    }
}
