/*
 * Shows the bag's chest-style slot grid and, on request, a modal picture book overlay listing
 * painting entries sent by the server. The bag's book button only sends a
 * RequestPictureBookPacket; the book opens when the server's OpenPictureBookPacket is handed to
 * openPictureBook. Book state (entries, page, filter, selection) lives in fields, and each change
 * goes through rebuildBookWidgets, which removes the previous owned widgets and adds fresh ones
 * built from that state. While the book is open, the mouse, scroll and key handlers consume input
 * so the container underneath gets none, and ModalMouseInputGuard keeps swallowing the release of
 * a button pressed for the book even after it closes.
 */
package io.github.rennelix.marypoppins.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import io.github.rennelix.marypoppins.common.menu.CarpetBagMenu;
import io.github.rennelix.marypoppins.common.network.ModNetwork;
import io.github.rennelix.marypoppins.common.network.packet.OpenPictureBookPacket;
import io.github.rennelix.marypoppins.common.network.packet.RequestPictureBookPacket;
import io.github.rennelix.marypoppins.common.painting.mastery.PaintingMastery;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.entity.player.Inventory;

import org.lwjgl.glfw.GLFW;

public final class CarpetBagScreen extends AbstractContainerScreen<CarpetBagMenu> {
	/**
	 * Drawn in two slices by m_7286_, so the bag part can be sized from BAG_ROWS.
	 */
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
			"minecraft",
			"textures/gui/container/generic_54.png");
	private static final int BAG_ROWS = 6;
	/**
	 * Shared by the page math in rebuildBookWidgets, changeBookPage, selectedEntry and pageCount;
	 * changing it changes how many index rows are laid out at 18 px each.
	 */
	private static final int ENTRIES_PER_PAGE = 8;
	private static final int PARCHMENT = -927323;
	private static final int PARCHMENT_DARK = -3035536;
	private static final int INK = -13031400;

	/**
	 * Replaced as a whole by openPictureBook and reset to an empty list on close, so it only holds
	 * data while the book is showing.
	 */
	private List<OpenPictureBookPacket.Entry> bookEntries = List.of();
	private boolean bookOpen;
	private int bookPage;
	/**
	 * May be null or point at an entry the current filter hides; rebuildBookWidgets then falls
	 * back to the first entry on the current page.
	 */
	private ResourceLocation selectedVariant;
	private BookFilter filter = BookFilter.ALL;
	private Button bookButton;
	/**
	 * Holds every widget this class adds, so they can be removed or routed input without touching
	 * widgets added by the superclass.
	 */
	private final List<AbstractWidget> ownedWidgets = new ArrayList<>();
	private final ModalMouseInputGuard bookMouseInput = new ModalMouseInputGuard();

	public CarpetBagScreen(CarpetBagMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		// With six rows this gives 114 + 6 * 18 = 222.
		this.f_97727_ = 114 + BAG_ROWS * 18;
		// Derived from the value above: 222 - 94 = 128.
		this.f_97731_ = this.f_97727_ - 94;
	}

	@Override
	protected void m_7856_() {
		// Emptied before super.m_7856_ runs so the list and bookButton only track widgets added by
		// the branch below.
		ownedWidgets.clear();
		bookButton = null;
		super.m_7856_();
		// The open state survives this call, so the book's widgets are rebuilt rather than
		// replaced by the bag button.
		if (bookOpen) {
			rebuildBookWidgets();
		} else {
			addBagBookButton();
		}
	}

	private void addBagBookButton() {
		// Placed 55 px in from the panel's right edge and 48 px wide, which leaves 7 px to the
		// right of the button.
		bookButton = addOwnedWidget(Button.m_253074_(Component.m_237115_("screen.marypoppins.picture_book.button"), ignored -> {
			requestPictureBook();
		}).m_252987_(f_97735_ + f_97726_ - 55, f_97736_ + 3, 48, 14).m_253136_());
	}

	private void requestPictureBook() {
		ModNetwork.sendToServer(new RequestPictureBookPacket());
	}

	/**
	 * Entry point for the server's reply: resets page and filter, and selects the first entry, or
	 * nothing when the list is empty.
	 */
	public void openPictureBook(OpenPictureBookPacket packet) {
		bookEntries = packet.entries();
		bookOpen = true;
		bookPage = 0;
		filter = BookFilter.ALL;
		selectedVariant = bookEntries.isEmpty() ? null : bookEntries.get(0).variantId();
		rebuildBookWidgets();
	}

	private void rebuildBookWidgets() {
		clearOwnedWidgets();
		// Cleared so m_7222_ no longer returns a widget that was just removed.
		m_7522_(null);
		if (!bookOpen) {
			addBagBookButton();
			return;
		}
		int left = bookLeft();
		int top = bookTop();
		int indexWidth = indexWidth();
		// With widths 40, 58 and 58, the x offsets 8, 50 and 110 leave a 2 px gap between the
		// filter buttons.
		addFilterButton(BookFilter.ALL, left + 8, top + 30);
		addFilterButton(BookFilter.DISCOVERED, left + 50, top + 30);
		addFilterButton(BookFilter.COMPLETED, left + 110, top + 30);
		List<OpenPictureBookPacket.Entry> visible = filteredEntries();
		int pages = pageCount(visible);
		// Clamps a page left out of range by a filter change; pageCount is at least 1, so the
		// result is at least 0. For example, page 2 with 3 visible entries becomes page 0.
		bookPage = Math.max(0, Math.min(bookPage, pages - 1));
		int start = bookPage * ENTRIES_PER_PAGE;
		int end = Math.min(visible.size(), start + ENTRIES_PER_PAGE);
		// Keeps the selection if the filter still shows it, otherwise takes the first entry of
		// this page, or null when nothing is visible.
		if (selectedVariant == null || visible.stream().noneMatch(entry -> entry.variantId().equals(selectedVariant))) {
			selectedVariant = start < visible.size() ? visible.get(start).variantId() : null;
		}
		for (int index = start; index < end; index++) {
			OpenPictureBookPacket.Entry entry = visible.get(index);
			Component label = isRevealed(entry) ? displayName(entry.variantId())
					: Component.m_237115_("screen.marypoppins.picture_book.unknown");
			Button entryButton = addOwnedWidget(Button.m_253074_(label, ignored -> {
				selectedVariant = entry.variantId();
				rebuildBookWidgets();
			}).m_252987_(left + 8, top + 50 + (index - start) * 18, indexWidth - 16, 16).m_253136_());
			// The selected entry's button gets f_93623_ false, as do the current filter button and
			// an arrow with no page to go to; the Tab handler skips such widgets.
			entryButton.f_93623_ = !entry.variantId().equals(selectedVariant);
		}
		Button previous = addOwnedWidget(Button.m_253074_(Component.m_237113_("<"), ignored -> changeBookPage(-1))
				.m_252987_(left + 8, top + bookHeight() - 24, 24, 16).m_253136_());
		previous.f_93623_ = bookPage > 0;
		Button next = addOwnedWidget(Button.m_253074_(Component.m_237113_(">"), ignored -> changeBookPage(1))
				.m_252987_(left + indexWidth - 32, top + bookHeight() - 24, 24, 16).m_253136_());
		next.f_93623_ = bookPage + 1 < pages;
		// Closes only the book; the bag screen remains.
		addOwnedWidget(Button.m_253074_(Component.m_237115_("screen.marypoppins.picture_book.back"), ignored -> closePictureBook())
				.m_252987_(left + bookWidth() - 54, top + bookHeight() - 24, 44, 16).m_253136_());
	}

	private void addFilterButton(BookFilter value, int x, int y) {
		// Choosing a filter restarts at page 0 and clears the selection, so the rebuild selects
		// the first match.
		Button button = addOwnedWidget(Button.m_253074_(Component.m_237115_(value.key), ignored -> {
			filter = value;
			bookPage = 0;
			selectedVariant = null;
			rebuildBookWidgets();
		}).m_252987_(x, y, value.width, 16).m_253136_());
		button.f_93623_ = filter != value;
	}

	/**
	 * Each book or bag widget must be added through here, or clearOwnedWidgets cannot remove it
	 * and the modal input handlers ignore it.
	 */
	private <T extends AbstractWidget> T addOwnedWidget(T widget) {
		ownedWidgets.add(widget);
		return m_142416_(widget);
	}

	private void clearOwnedWidgets() {
		for (AbstractWidget widget : List.copyOf(ownedWidgets)) {
			m_169411_(widget);
		}
		ownedWidgets.clear();
		// bookButton was one of the owned widgets, so the reference is dropped with them.
		bookButton = null;
	}

	private void changeBookPage(int amount) {
		int pages = pageCount(filteredEntries());
		// Clamped to the valid range: with 20 entries there are 3 pages, so moving forward from
		// page index 2 stays on 2.
		bookPage = Math.max(0, Math.min(bookPage + amount, pages - 1));
		selectedVariant = null;
		rebuildBookWidgets();
	}

	private void closePictureBook() {
		// With bookOpen false, the rebuild that follows adds the bag's book button again.
		bookOpen = false;
		bookEntries = List.of();
		selectedVariant = null;
		rebuildBookWidgets();
	}

	@Override
	protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		int left = (this.f_96543_ - this.f_97726_) / 2;
		int top = (this.f_96544_ - this.f_97727_) / 2;
		// With six rows: 17 + 108 = 125 px taken from the texture's top; the 96 px at v = 126 are
		// drawn directly beneath it.
		int bagSectionHeight = 17 + BAG_ROWS * 18;
		graphics.m_280218_(TEXTURE, left, top, 0, 0, this.f_97726_, bagSectionHeight);
		graphics.m_280218_(TEXTURE, left, top + bagSectionHeight, 0, 126, this.f_97726_, 96);
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// When the book is closed, m_280072_ runs after super and nothing else is drawn.
		this.m_280273_(graphics);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
		if (!bookOpen) {
			this.m_280072_(graphics, mouseX, mouseY);
			return;
		}
		// The fill and book are drawn after super, so owned widgets that are still children are
		// drawn again on top of them.
		graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xB8000000);
		renderPictureBook(graphics);
		ownedWidgets.stream().filter(m_6702_()::contains).forEach(widget -> widget.m_88315_(graphics, mouseX, mouseY, partialTick));
	}

	private void renderPictureBook(GuiGraphics graphics) {
		int left = bookLeft();
		int top = bookTop();
		int bookWidth = bookWidth();
		int bookHeight = bookHeight();
		int indexWidth = indexWidth();
		// A 2 px frame around the parchment.
		graphics.m_280509_(left - 2, top - 2, left + bookWidth + 2, top + bookHeight + 2, -10864096);
		graphics.m_280509_(left, top, left + bookWidth, top + bookHeight, PARCHMENT);
		// A 4 px strip centred on indexWidth divides the index from the detail panel.
		graphics.m_280509_(left + indexWidth - 2, top, left + indexWidth + 2, top + bookHeight, PARCHMENT_DARK);
		graphics.m_280653_(f_96547_, Component.m_237115_("screen.marypoppins.picture_book.title"),
				left + bookWidth / 2, top + 5, INK);
		graphics.m_280653_(f_96547_, Component.m_237110_("screen.marypoppins.picture_book.mastery_progress",
				masteredCount(), PaintingMastery.all().size()), left + bookWidth / 2, top + 16, INK);
		List<OpenPictureBookPacket.Entry> visible = filteredEntries();
		int pages = pageCount(visible);
		// Math.min keeps the shown page number within the page count.
		graphics.m_280653_(f_96547_, Component.m_237110_("screen.marypoppins.picture_book.page", Math.min(bookPage + 1, pages), pages),
				left + indexWidth / 2, top + bookHeight - 20, INK);
		OpenPictureBookPacket.Entry selected = selectedEntry(visible);
		// A null selection only happens when nothing is visible, and then the empty message
		// replaces the details.
		if (selected == null) {
			graphics.m_280653_(f_96547_, Component.m_237115_("screen.marypoppins.picture_book.empty"),
					left + indexWidth + (bookWidth - indexWidth) / 2, top + bookHeight / 2, INK);
			return;
		}
		renderEntryDetails(graphics, selected, left + indexWidth + 8, top + 34, bookWidth - indexWidth - 16);
	}

	private void renderEntryDetails(GuiGraphics graphics, OpenPictureBookPacket.Entry entry, int x, int y, int width) {
		// Paired with m_280618_ at the end of this method; the area stops 29 px above the book's
		// bottom, above the button row at 24 px.
		graphics.m_280588_(x, y - 4, x + width, bookTop() + bookHeight() - 29);
		boolean revealed = isRevealed(entry);
		Component name = revealed ? displayName(entry.variantId()) : Component.m_237115_("screen.marypoppins.picture_book.unknown");
		graphics.m_280653_(f_96547_, name, x + width / 2, y, INK);
		graphics.m_280653_(f_96547_, Component.m_237110_(
				"screen.marypoppins.picture_book.size", entry.width() / 16, entry.height() / 16), x + width / 2, y + 11, INK);
		renderPaintingPreview(graphics, entry, revealed, x, y + 25, width, 53);
		// Text resumes 5 px below the 53 px preview area that starts at y + 25.
		int line = y + 83;
		// Hidden entries show only a locked line; revealed but unimplemented ones get a wrapped
		// notice of 28 px; only the last branch shows status and statistics.
		if (!revealed) {
			graphics.m_280614_(f_96547_, Component.m_237115_("screen.marypoppins.picture_book.status.locked"), x, line, INK, false);
			line += 14;
		} else if (!entry.implemented()) {
			graphics.m_280554_(f_96547_, Component.m_237115_("screen.marypoppins.picture_book.not_implemented"), x, line, width, INK);
			line += 28;
		} else {
			PaintingMastery.Status status = masteryStatus(entry);
			String statusKey = switch (status) {
			case LOCKED -> "screen.marypoppins.picture_book.status.locked";
			case FOUND -> "screen.marypoppins.picture_book.status.found";
			case COMPLETED -> "screen.marypoppins.picture_book.status.completed";
			case PRACTICALLY_PERFECT -> "screen.marypoppins.picture_book.status.practically_perfect";
			};
			graphics.m_280614_(f_96547_, Component.m_237115_(statusKey), x, line, INK, false);
			line += 10;
			// A negative count means no count is available and shows the not_recorded text instead
			// of a number.
			Component excursionCount = entry.excursionCount() < 0
					? Component.m_237115_("screen.marypoppins.picture_book.not_recorded")
					: Component.m_237113_(Integer.toString(entry.excursionCount()));
			graphics.m_280614_(f_96547_, Component.m_237110_("screen.marypoppins.picture_book.excursions", excursionCount), x, line, INK, false);
			line += 10;
			graphics.m_280614_(f_96547_, Component.m_237110_(
					"screen.marypoppins.picture_book.best_time", formatTime(entry.bestCompletionTimeTicks())), x, line, INK, false);
			line += 10;
			// A largest party of 0 shows a dash instead of a number.
			String party = entry.largestSuccessfulParty() == 0 ? "\u2014"
					: Integer.toString(entry.largestSuccessfulParty());
			graphics.m_280614_(f_96547_, Component.m_237110_(
					"screen.marypoppins.picture_book.largest_party", party), x, line, INK, false);
			line += 10;
			PaintingMastery.Definition mastery = PaintingMastery.find(entry.variantId()).orElse(null);
			// A found secret shows the observation text; otherwise a completed painting with a
			// mastery definition shows a hint; any other case shows the undiscovered line.
			if (mastery != null && entry.discoveredSecrets().contains(mastery.secretId())) {
				graphics.m_280554_(f_96547_, Component.m_237110_(
						"screen.marypoppins.picture_book.observation", Component.m_237115_(mastery.nameKey())),
						x, line, width, INK);
				// The line advances by the wrapped height so the reframe text starts below however
				// many lines the observation took.
				line += wrappedHeight(Component.m_237110_(
						"screen.marypoppins.picture_book.observation", Component.m_237115_(mastery.nameKey())), width);
			} else if (mastery != null && entry.completed()) {
				Component hint = Component.m_237110_(
						"screen.marypoppins.picture_book.hint", Component.m_237115_(mastery.hintKey()));
				graphics.m_280554_(f_96547_, hint, x, line, width, INK);
				line += wrappedHeight(hint, width);
			} else {
				graphics.m_280614_(f_96547_, Component.m_237115_(
						"screen.marypoppins.picture_book.observation.undiscovered"), x, line, INK, false);
				line += 10;
			}
		}
		// Reframe availability comes first; otherwise the placeable flag chooses which unavailable
		// message is shown.
		String reframeKey = entry.reframePermitted() ? "screen.marypoppins.picture_book.reframe.available"
				: entry.placeable() ? "screen.marypoppins.picture_book.reframe.unavailable"
				: "screen.marypoppins.picture_book.reframe.not_placeable";
		graphics.m_280554_(f_96547_, Component.m_237115_(reframeKey), x, line, width, INK);
		graphics.m_280618_();
	}

	private void renderPaintingPreview(GuiGraphics graphics, OpenPictureBookPacket.Entry entry, boolean revealed,
			int x, int y, int areaWidth, int areaHeight) {
		// Hidden entries, and ids the registry's m_7804_ check rejects, get a dark box with a
		// question mark instead of artwork.
		if (!revealed || !BuiltInRegistries.f_257051_.m_7804_(entry.variantId())) {
			graphics.m_280509_(x + 8, y, x + areaWidth - 8, y + areaHeight, -13620439);
			graphics.m_280653_(f_96547_, Component.m_237113_("?"), x + areaWidth / 2, y + areaHeight / 2 - 4, -1517131);
			return;
		}
		PaintingVariant variant = BuiltInRegistries.f_257051_.m_7745_(entry.variantId());
		if (variant == null) {
			return;
		}
		// Fits the painting into the area minus 8 px on each side, keeping its aspect ratio: a 230
		// by 53 area and a 64 by 32 entry give min(214 / 64, 53 / 32) = 1.65625, so 106 by 53.
		float scale = Math.min((areaWidth - 16.0F) / entry.width(), areaHeight / (float) entry.height());
		// Each dimension is kept at least 1 px after rounding.
		int previewWidth = Math.max(1, Math.round(entry.width() * scale));
		int previewHeight = Math.max(1, Math.round(entry.height() * scale));
		int previewX = x + (areaWidth - previewWidth) / 2;
		int previewY = y + (areaHeight - previewHeight) / 2;
		TextureAtlasSprite sprite = Minecraft.m_91087_().m_91305_().m_235033_(variant);
		graphics.m_280159_(previewX, previewY, 0, previewWidth, previewHeight, sprite);
	}

	private List<OpenPictureBookPacket.Entry> filteredEntries() {
		return bookEntries.stream().filter(entry -> switch (filter) {
		case ALL -> true;
		// Uses isRevealed, so completed entries appear under DISCOVERED even if their discovered
		// flag is false.
		case DISCOVERED -> isRevealed(entry);
		case COMPLETED -> entry.completed();
		}).toList();
	}

	private OpenPictureBookPacket.Entry selectedEntry(List<OpenPictureBookPacket.Entry> visible) {
		if (selectedVariant != null) {
			for (OpenPictureBookPacket.Entry entry : visible) {
				if (selectedVariant.equals(entry.variantId())) {
					return entry;
				}
			}
		}
		// Falls back to the first entry of the current page, or null when the page is past the
		// visible list.
		int index = bookPage * ENTRIES_PER_PAGE;
		if (index >= visible.size()) {
			return null;
		}
		return visible.get(index);
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		if (!bookOpen) {
			// Checked before super runs, so the test reflects the book button as it was at the
			// moment of the press.
			boolean openingBook = button == 0 && bookButton != null && bookButton.f_93623_ && bookButton.f_93624_
					&& m_6702_().contains(bookButton) && bookButton.m_5953_(mouseX, mouseY);
			boolean handled = super.m_6375_(mouseX, mouseY, button);
			if (openingBook && handled) {
				// The book opens only once the server replies, so this button's release may arrive
				// after it is open; capturing it keeps that release away from the container either
				// way.
				bookMouseInput.capture(button);
			}
			return handled;
		}
		// Every press while the book is open is captured, so its drag and release also stay with
		// the book even if the book closes in between.
		bookMouseInput.capture(button);
		for (AbstractWidget child : List.copyOf(ownedWidgets)) {
			if (m_6702_().contains(child) && child.m_6375_(mouseX, mouseY, button)) {
				// The click may have rebuilt the widgets and removed this one, so it becomes
				// m_7522_'s argument only if it is still a child.
				m_7522_(m_6702_().contains(child) ? child : null);
				return true;
			}
		}
		// Clicks that hit no owned widget are still consumed, so slots under the overlay never
		// react.
		return true;
	}

	@Override
	public boolean m_6348_(double mouseX, double mouseY, int button) {
		// release also clears the capture, so each captured press swallows exactly one release.
		boolean bookGesture = bookMouseInput.release(button);
		if (!bookOpen && !bookGesture) {
			return super.m_6348_(mouseX, mouseY, button);
		}
		if (bookOpen) {
			for (AbstractWidget child : List.copyOf(ownedWidgets)) {
				if (m_6702_().contains(child)) {
					child.m_6348_(mouseX, mouseY, button);
				}
			}
		}
		m_7897_(false);
		return true;
	}

	@Override
	public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
		// owns leaves the capture in place, since a drag may repeat many times before its release.
		boolean bookGesture = bookMouseInput.owns(button);
		if (!bookOpen && !bookGesture) {
			return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
		}
		if (bookOpen) {
			for (AbstractWidget child : List.copyOf(ownedWidgets)) {
				if (m_6702_().contains(child) && child.m_7979_(mouseX, mouseY, button, dragX, dragY)) {
					return true;
				}
			}
		}
		return true;
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double amount) {
		if (!bookOpen) {
			return super.m_6050_(mouseX, mouseY, amount);
		}
		if (amount != 0.0) {
			// Positive amounts go to the previous page and negative ones to the next.
			changeBookPage(amount > 0.0 ? -1 : 1);
		}
		return true;
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		if (!bookOpen) {
			return super.m_7933_(keyCode, scanCode, modifiers);
		}
		// Escape closes only the book; the bag screen stays open.
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			closePictureBook();
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_PAGE_UP) {
			changeBookPage(-1);
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_PAGE_DOWN) {
			changeBookPage(1);
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_TAB) {
			List<AbstractWidget> focusable = ownedWidgets.stream()
					.filter(m_6702_()::contains)
					.filter(widget -> widget.f_93624_ && widget.f_93623_)
					.toList();
			if (!focusable.isEmpty()) {
				int current = focusable.indexOf(m_7222_());
				int direction = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1;
				// Cycles with wrap-around: with 5 focusable widgets and the first one current,
				// Shift+Tab gives floorMod(-1, 5) = 4; with none current, Tab starts at 0 and
				// Shift+Tab at 4.
				int next = current < 0
						? direction > 0 ? 0 : focusable.size() - 1
						: Math.floorMod(current + direction, focusable.size());
				m_7522_(focusable.get(next));
			}
			return true;
		}
		if (m_7222_() instanceof AbstractWidget focused
				&& ownedWidgets.contains(focused)
				&& m_6702_().contains(focused)
				&& focused.m_7933_(keyCode, scanCode, modifiers)) {
			return true;
		}
		// A focused element that is not an owned widget is cleared so later keys are not sent to
		// it.
		if (m_7222_() != null && !ownedWidgets.contains(m_7222_())) {
			m_7522_(null);
		}
		// All other keys are consumed, so the superclass's key handling never runs while the book
		// is open.
		return true;
	}

	private int bookWidth() {
		// At most 420 px, 8 px narrower than the screen when that is smaller, and never below 1.
		return Math.max(1, Math.min(420, f_96543_ - 8));
	}

	private int bookHeight() {
		return Math.max(1, Math.min(242, f_96544_ - 8));
	}

	private int bookLeft() {
		return (f_96543_ - bookWidth()) / 2;
	}

	private int bookTop() {
		return (f_96544_ - bookHeight()) / 2;
	}

	private int indexWidth() {
		// About 42 % of the book width, clamped to 128..174: 420 gives 176, so 174; 300 gives 126,
		// so 128.
		return Math.max(128, Math.min(174, bookWidth() * 42 / 100));
	}

	private static int pageCount(List<?> entries) {
		// Ceiling division with a floor of 1: 0 or 8 entries give 1 page, 9 give 2.
		return Math.max(1, (entries.size() + ENTRIES_PER_PAGE - 1) / ENTRIES_PER_PAGE);
	}

	private static boolean isRevealed(OpenPictureBookPacket.Entry entry) {
		return entry.discovered() || entry.completed();
	}

	private PaintingMastery.Status masteryStatus(OpenPictureBookPacket.Entry entry) {
		return PaintingMastery.status(entry.variantId(), isRevealed(entry), entry.completed(), entry.discoveredSecrets());
	}

	/**
	 * Counts over all entries regardless of the filter; the header shows this against
	 * PaintingMastery.all().size().
	 */
	private int masteredCount() {
		int mastered = 0;
		for (OpenPictureBookPacket.Entry entry : bookEntries) {
			if (PaintingMastery.isPracticallyPerfect(entry.variantId(), entry.completed(), entry.discoveredSecrets())) {
				mastered++;
			}
		}
		return mastered;
	}

	private int wrappedHeight(Component text, int width) {
		// Nine pixels per line from m_92923_'s list plus 1, never under 10: three lines give 28.
		return Math.max(10, f_96547_.m_92923_(text, width).size() * 9 + 1);
	}

	private static Component displayName(ResourceLocation id) {
		// Uses the translation key when one exists; otherwise the id's path is title-cased word by
		// word, so "red_apple_tree" becomes "Red Apple Tree" and empty parts from repeated
		// underscores are skipped.
		String key = "painting." + id.m_135827_() + "." + id.m_135815_() + ".title";
		if (I18n.m_118936_(key)) {
			return Component.m_237115_(key);
		}
		String[] words = id.m_135815_().split("_");
		StringBuilder result = new StringBuilder();
		for (String word : words) {
			if (!word.isEmpty()) {
				if (!result.isEmpty()) {
					result.append(' ');
				}
				result.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
			}
		}
		return Component.m_237113_(result.toString());
	}

	private static String formatTime(long ticks) {
		// Negative values show a dash; otherwise 20 ticks make a second, so 2450 ticks are 122 s,
		// shown as "2:02".
		if (ticks < 0) {
			return "\u2014";
		}
		long seconds = ticks / 20L;
		return String.format(Locale.ROOT, "%d:%02d", seconds / 60L, seconds % 60L);
	}

	/**
	 * Each filter carries its label's translation key and the width of its button in pixels.
	 */
	private enum BookFilter {
		ALL("screen.marypoppins.picture_book.filter.all", 40),
		DISCOVERED("screen.marypoppins.picture_book.filter.discovered", 58),
		COMPLETED("screen.marypoppins.picture_book.filter.completed", 58);

		private final String key;
		private final int width;

		BookFilter(String key, int width) {
			this.key = key;
			this.width = width;
		}
	}
}
