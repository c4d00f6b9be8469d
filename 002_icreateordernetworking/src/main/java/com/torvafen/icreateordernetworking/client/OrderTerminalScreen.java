package com.torvafen.icreateordernetworking.client;

import com.torvafen.icreateordernetworking.network.AutomatedDeliveryPacket;
import com.torvafen.icreateordernetworking.network.OrderTerminalActionPacket;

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
    private final BlockPos terminalPos;
    private EditBox orderId;
    private EditBox itemId;
    private EditBox count;
    private EditBox reward;
    private EditBox source;
    private EditBox destination;
    private EditBox route;
    private String feedback = "";

    public OrderTerminalScreen(BlockPos terminalPos) {
        super(Component.literal("Order Terminal"));
        this.terminalPos = terminalPos.immutable();
    }

    @Override
    protected void init() {
        int left = (this.width - 340) / 2;
        int top = (this.height - 282) / 2;

        this.orderId = addRenderableWidget(new EditBox(this.font, left, top + 35, 340, 18, Component.literal("Order UUID")));
        this.orderId.setMaxLength(36);
        this.itemId = addRenderableWidget(new EditBox(this.font, left, top + 62, 185, 18, Component.literal("Item ID")));
        this.itemId.setMaxLength(256);
        this.itemId.setValue("minecraft:stone");
        this.count = addRenderableWidget(new EditBox(this.font, left + 192, top + 62, 65, 18, Component.literal("Count")));
        this.count.setMaxLength(5);
        this.count.setValue("1");
        this.reward = addRenderableWidget(new EditBox(this.font, left + 264, top + 62, 76, 18, Component.literal("Reward")));
        this.reward.setMaxLength(7);
        this.reward.setValue("0");
        this.source = addRenderableWidget(new EditBox(this.font, left, top + 116, 165, 18, Component.literal("Source x,y,z")));
        this.source.setMaxLength(64);
        this.source.setValue("0,64,0");
        this.destination = addRenderableWidget(new EditBox(this.font, left + 175, top + 116, 165, 18, Component.literal("Destination x,y,z")));
        this.destination.setMaxLength(64);
        this.destination.setValue("10,64,10");
        this.route = addRenderableWidget(new EditBox(this.font, left, top + 170, 165, 18, Component.literal("Route")));
        this.route.setMaxLength(32);
        this.route.setValue("TRAIN");

        // Action codes: 1 create, 2 claim, 3 fulfil, 4 cancel.
        addRenderableWidget(Button.builder(Component.literal("Create order"), b -> createOrder())
                .bounds(left, top + 205, 82, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Claim"), b -> sendOrderAction(2))
                .bounds(left + 86, top + 205, 78, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Fulfil"), b -> fulfilOrder())
                .bounds(left + 168, top + 205, 78, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> sendOrderAction(4))
                .bounds(left + 250, top + 205, 90, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Dispatch shipment"), b -> dispatchShipment())
                .bounds(left, top + 232, 165, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(left + 175, top + 232, 165, 20).build());
        setInitialFocus(this.orderId);
    }

    private void createOrder() {
        Integer requestedCount = parseInteger(this.count.getValue(), 1, 4096);
        Integer rewardPerItem = parseInteger(this.reward.getValue(), 0, 100_000);
        if (requestedCount == null || rewardPerItem == null || this.itemId.getValue().isBlank()) {
            this.feedback = "Enter a valid item ID, count, and reward.";
            return;
        }
        PacketDistributor.sendToServer(new OrderTerminalActionPacket(terminalPos, 1,
                this.itemId.getValue().trim(), requestedCount, rewardPerItem, "", ""));
        this.feedback = "Order request sent to server.";
    }

    private void sendOrderAction(int action) {
        if (!validOrderId()) return;
        PacketDistributor.sendToServer(new OrderTerminalActionPacket(terminalPos, action, "", 0, 0,
                this.orderId.getValue().trim(), ""));
        this.feedback = "Order action sent to server.";
    }

    private void fulfilOrder() {
        if (!validOrderId()) return;
        Integer requestedCount = parseInteger(this.count.getValue(), 1, 4096);
        if (requestedCount == null) {
            this.feedback = "Enter a valid fulfilment count.";
            return;
        }
        PacketDistributor.sendToServer(new OrderTerminalActionPacket(terminalPos, 3, "",
                requestedCount, 0, this.orderId.getValue().trim(), UUID.randomUUID().toString()));
        this.feedback = "Manual fulfilment request sent to server.";
    }

    private void dispatchShipment() {
        if (!validOrderId()) return;
        Integer requestedCount = parseInteger(this.count.getValue(), 1, 4096);
        String routeName = this.route.getValue().trim().toUpperCase(Locale.ROOT);
        if (requestedCount == null || this.source.getValue().isBlank() || this.destination.getValue().isBlank()) {
            this.feedback = "Enter a valid count and both endpoint coordinates.";
            return;
        }
        // Both endpoints travel together as one "source>destination" reference.
        String sourceReference = this.source.getValue().trim() + ">" + this.destination.getValue().trim();
        PacketDistributor.sendToServer(new AutomatedDeliveryPacket(terminalPos, this.orderId.getValue().trim(),
                requestedCount, routeName, sourceReference, UUID.randomUUID().toString()));
        this.feedback = "Automated shipment request sent to server.";
    }

    private boolean validOrderId() {
        try {
            UUID.fromString(this.orderId.getValue().trim());
            return true;
        } catch (IllegalArgumentException exception) {
            this.feedback = "Enter the full order UUID first.";
            return false;
        }
    }

    private static Integer parseInteger(String value, int minimum, int maximum) {
        try {
            int parsed = Integer.parseInt(value.trim());
            return parsed >= minimum && parsed <= maximum ? parsed : null;
        } catch (RuntimeException exception) {
            return null;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int left = (this.width - 340) / 2;
        int top = (this.height - 282) / 2;
        graphics.drawCenteredString(this.font, this.title, this.width / 2, top + 7, 0xFFFFFF);
        graphics.drawString(this.font, "Order UUID (copy from the order-created message)", left, top + 23, 0xCFCFCF);
        graphics.drawString(this.font, "Item ID / count / reward per item", left, top + 50, 0xCFCFCF);
        graphics.drawString(this.font, "Source coordinates", left, top + 104, 0xCFCFCF);
        graphics.drawString(this.font, "Destination coordinates", left + 175, top + 104, 0xCFCFCF);
        graphics.drawString(this.font, "Route: TRAIN or AIRSHIP (requires compatible mod)", left, top + 158, 0xCFCFCF);
        if (!this.feedback.isBlank()) {
            graphics.drawCenteredString(this.font, this.feedback, this.width / 2, top + 260, 0xFFFF55);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
