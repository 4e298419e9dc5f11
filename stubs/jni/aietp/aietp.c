/*
 * Stand-in for libaietp, the maker's scoring core that com.solnovik.engine.aietp.AiETP loads
 * before libAiETPJni. Java calls nothing in it, so it is empty: the natives and their work are
 * in stubs/jni/AiETPJni.
 */
