/*
 * Stand-in for the maker's native dictionary engine library (libsimeji_ime.so). The engine itself
 * is the Java stand-in com.baidu.simeji.dictionary.engine.Ime in stubs/; the app loads this
 * library before it opens a dictionary, so this one only has to load. Built with
 *   gcc -shared -fPIC -o target/native/libsimeji_ime.so stubs/native/simeji_ime.c
 * and found through -Djava.library.path=target/native.
 */
int simeji_ime_stand_in_version(void) {
    return 1;
}
