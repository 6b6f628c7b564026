package app.listeners;

/**
 * Marks a list row that the queue's touch helper may drag and swipe.
 */
public interface ItemTouchViewHolder {
}
