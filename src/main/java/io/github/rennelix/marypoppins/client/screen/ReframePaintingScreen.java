/*
 * Shows a paged list of painting variants from an OpenReframeScreenPacket and lets the player pick
 * a new one for one painting entity. The constructor copies the entity id, current variant and
 * option list from the packet. m_7856_ lays out up to six option buttons for the current page,
 * plus < and > buttons when there is more than one page. changePage moves the page index and then
 * calls m_232761_. Choosing an option sends a ReframePaintingPacket with the stored entity id and
 * the chosen variant, then calls m_7379_.
 */
package io.github.rennelix.marypoppins.client.screen;

import io.github.rennelix.marypoppins.common.network.ModNetwork;
import io.github.rennelix.marypoppins.common.network.packet.OpenReframeScreenPacket;
import io.github.rennelix.marypoppins.common.network.packet.ReframePaintingPacket;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ReframePaintingScreen extends Screen {
	/**
	 * Six rows of 22 pixels span 132 pixels below firstY, and the paging buttons are placed just
	 * under that block.
	 */
	private static final int OPTIONS_PER_PAGE = 6;

	private final int paintingEntityId;
	private final ResourceLocation currentVariant;
	private final List<OpenReframeScreenPacket.Option> options;
	/**
	 * Zero-based page index, changed only by changePage.
	 */
	private int page;

	public ReframePaintingScreen(final OpenReframeScreenPacket packet) {
		super(Component.m_237115_("screen.marypoppins.reframe.title"));
		this.paintingEntityId = packet.paintingEntityId();
		this.currentVariant = packet.currentVariant();
		this.options = packet.options();
	}

	@Override
	protected void m_7856_() {
		int centerX = this.f_96543_ / 2;
		int buttonWidth = 210;
		int firstY = this.f_96544_ / 2 - 68;
		// With 14 options, page 0 covers indices 0 to 5 and page 2 covers 12 to 13, because end is
		// clamped to the list size.
		int start = page * OPTIONS_PER_PAGE;
		int end = Math.min(options.size(), start + OPTIONS_PER_PAGE);

		for (int i = start; i < end; i++) {
			OpenReframeScreenPacket.Option option = options.get(i);
			Button button = Button.m_253074_(optionLabel(option), b -> choose(option.variantId()))
				.m_252987_(centerX - buttonWidth / 2, firstY + (i - start) * 22, buttonWidth, 20)
				.m_253136_();
			// The painting's current variant cannot be chosen again
			button.f_93623_ = !option.variantId().equals(currentVariant);
			m_142416_(button);
		}

		// Ceiling division kept at least 1: 14 options give (14 + 5) / 6 = 3 pages, and an empty
		// list still gives 1, so no paging buttons appear.
		int pageCount = Math.max(1, (options.size() + OPTIONS_PER_PAGE - 1) / OPTIONS_PER_PAGE);
		if (pageCount > 1) {
			Button previous = Button.m_253074_(Component.m_237113_("<"), b -> changePage(-1))
				.m_252987_(centerX - 105, firstY + OPTIONS_PER_PAGE * 22 + 2, 30, 20)
				.m_253136_();
			// Previous is active only after the first page and next only before the last, which
			// keeps page within 0 to pageCount - 1 because changePage does not clamp.
			previous.f_93623_ = page > 0;
			m_142416_(previous);
			Button next = Button.m_253074_(Component.m_237113_(">"), b -> changePage(1))
				.m_252987_(centerX + 75, firstY + OPTIONS_PER_PAGE * 22 + 2, 30, 20)
				.m_253136_();
			next.f_93623_ = page + 1 < pageCount;
			m_142416_(next);
		}
	}

	/**
	 * The size is in blocks, using the option's width and height divided by 16 with integer
	 * division. The status checks implemented before discovered, so an implemented variant shows
	 * the journey status even if it is also discovered.
	 */
	private Component optionLabel(final OpenReframeScreenPacket.Option option) {
		Component name = displayName(option.variantId());
		Component status = option.implemented()
			? Component.m_237115_("screen.marypoppins.reframe.status.journey")
			: option.discovered()
				? Component.m_237115_("screen.marypoppins.reframe.status.discovered")
				: Component.m_237115_("screen.marypoppins.reframe.status.vanilla");
		return Component.m_237110_(
			"screen.marypoppins.reframe.option",
			name,
			option.width() / 16,
			option.height() / 16,
			status
		);
	}

	private void choose(final ResourceLocation variantId) {
		ModNetwork.sendToServer(new ReframePaintingPacket(paintingEntityId, variantId));
		m_7379_();
	}

	private void changePage(final int delta) {
		// There is no bounds check here; the active flags set in m_7856_ are what keep the index
		// in range.
		page += delta;
		m_232761_();
	}

	@Override
	public void m_88315_(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
		m_280273_(graphics);
		graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, f_96544_ / 2 - 96, 0xFFD79C);
		graphics.m_280653_(f_96547_, Component.m_237115_("screen.marypoppins.reframe.body"), f_96543_ / 2, f_96544_ / 2 - 82, 0xE8E1CF);
		// This matches the pageCount > 1 test in m_7856_, so the page line shows only when the
		// paging buttons exist.
		if (options.size() > OPTIONS_PER_PAGE) {
			int pageCount = (options.size() + OPTIONS_PER_PAGE - 1) / OPTIONS_PER_PAGE;
			graphics.m_280653_(f_96547_, Component.m_237110_("screen.marypoppins.reframe.page", page + 1, pageCount), f_96543_ / 2, f_96544_ / 2 + 70, 0xAFAFAF);
		}
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	private static String titleKey(final ResourceLocation id) {
		// For a variant id ns:path this gives painting.ns.path.title.
		return "painting." + id.m_135827_() + "." + id.m_135815_() + ".title";
	}

	private static Component displayName(final ResourceLocation id) {
		String key = titleKey(id);
		if (I18n.m_118936_(key)) {
			return Component.m_237115_(key);
		}
		// No translation: build a title-cased name from the path
		String[] parts = id.m_135815_().split("_");
		StringBuilder name = new StringBuilder();
		for (String part : parts) {
			// Leading, trailing or doubled underscores produce empty parts, which are skipped so
			// no stray spaces appear.
			if (part.isEmpty()) {
				continue;
			}
			if (!name.isEmpty()) {
				name.append(' ');
			}
			name.append(part.substring(0, 1).toUpperCase(Locale.ROOT)).append(part.substring(1));
		}
		return Component.m_237113_(name.toString());
	}
}
