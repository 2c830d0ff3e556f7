// Stand-in device: native layer (placeholder translation unit).
#include <jni.h>
