package unnamed

/**
 * Anything the home screen shows as a card.
 */
interface Item
