package codec

/** The kind-7 holder's encoder; nothing in the app calls it. */
class Base64Helper
