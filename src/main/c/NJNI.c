/*
 *   NJNI: the native side of norman.NSystem and norman.ndf.NDFFile.
 *
 *   The installation root is the environment variable NPATH_ROOT, or the
 *   working directory when it is unset.
 *
 *   An NDF file holds its file type (4 bytes), followed by its blocks. Each
 *   block holds its name length (2 bytes), its name, its access value
 *   (4 bytes), its data length (4 bytes) and its data. Numbers are stored low
 *   byte first.
 */
#include <dirent.h>
#include <mntent.h>
#include <pwd.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#include "norman_NSystem.h"
#include "norman_ndf_NDFFile.h"

/* Drive types, as NSystem.DRTYP_ */
#define DRTYP_FLOPPY 0x01
#define DRTYP_HD     0x02
#define DRTYP_CD     0x04
#define DRTYP_NETW   0x08
#define DRTYP_OTHER  0x10

/* Sub-folders of the root for the path keys 2 to 11 */
static const char *folders[] = { "bin", "config", "quarantine", "tasks", "temp",
                                 "nse", "download", "packages", "distrib", "messaging" };

/* A growing list of strings */
typedef struct {
    char **items;
    int count;
} strlist;

static void strlist_add(strlist *list, const char *s)
{
    list->items = realloc(list->items, (list->count + 1) * sizeof(char *));
    list->items[list->count++] = strdup(s);
}

static int compare_strings(const void *a, const void *b)
{
    return strcmp(*(char * const *) a, *(char * const *) b);
}

/* Turns the list into a String[] and frees it */
static jobjectArray strlist_to_java(JNIEnv *env, strlist *list)
{
    jobjectArray result;
    int i;

    result = (*env)->NewObjectArray(env, list->count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (i = 0; i < list->count; i++) {
        jstring s = (*env)->NewStringUTF(env, list->items[i]);
        (*env)->SetObjectArrayElement(env, result, i, s);
        (*env)->DeleteLocalRef(env, s);
        free(list->items[i]);
    }
    free(list->items);
    return result;
}

/* Writes root, or root/sub when sub is not NULL, into path */
static void root_path(char *path, size_t size, const char *sub)
{
    const char *root = getenv("NPATH_ROOT");
    char cwd[4096];

    if (root == NULL) {
        root = getcwd(cwd, sizeof(cwd)) ? cwd : ".";
    }
    if (sub == NULL) {
        snprintf(path, size, "%s", root);
    }
    else {
        snprintf(path, size, "%s/%s", root, sub);
    }
}

JNIEXPORT jstring JNICALL Java_norman_NSystem_queryNormanPath(JNIEnv *env, jclass cls, jint key)
{
    char path[4096];
    struct passwd *pw;

    if (key == 0 || key == 1) {
        root_path(path, sizeof(path), NULL);
    }
    else if (key >= 2 && key <= 11) {
        root_path(path, sizeof(path), folders[key - 2]);
    }
    else if (key == 12) {
        if (gethostname(path, sizeof(path)) != 0) {
            return NULL;
        }
        path[sizeof(path) - 1] = 0;
    }
    else if (key == 13) {
        pw = getpwuid(geteuid());
        if (pw == NULL) {
            return NULL;
        }
        snprintf(path, sizeof(path), "%s", pw->pw_name);
    }
    else {
        return NULL;
    }
    return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jint JNICALL Java_norman_NSystem_log(JNIEnv *env, jclass cls, jstring message)
{
    char path[4096];
    const char *text;
    FILE *f;
    int ok;

    root_path(path, sizeof(path), "log.txt");
    f = fopen(path, "a");
    if (f == NULL) {
        return -1;
    }
    text = (*env)->GetStringUTFChars(env, message, NULL);
    ok = fprintf(f, "%s\n", text) >= 0;
    (*env)->ReleaseStringUTFChars(env, message, text);
    return (fclose(f) == 0 && ok) ? 0 : -1;
}

JNIEXPORT jobjectArray JNICALL Java_norman_NSystem_getFolders(JNIEnv *env, jclass cls, jstring root)
{
    const char *name = (*env)->GetStringUTFChars(env, root, NULL);
    strlist list = { NULL, 0 };
    char path[4096];
    struct dirent *entry;
    struct stat st;
    DIR *dir = opendir(name);

    if (dir != NULL) {
        while ((entry = readdir(dir)) != NULL) {
            snprintf(path, sizeof(path), "%s/%s", name, entry->d_name);
            if (strcmp(entry->d_name, ".") != 0 && strcmp(entry->d_name, "..") != 0
                    && stat(path, &st) == 0 && S_ISDIR(st.st_mode)) {
                strlist_add(&list, entry->d_name);
            }
        }
        closedir(dir);
        qsort(list.items, list.count, sizeof(char *), compare_strings);
    }
    (*env)->ReleaseStringUTFChars(env, root, name);
    return dir == NULL ? NULL : strlist_to_java(env, &list);
}

JNIEXPORT jboolean JNICALL Java_norman_NSystem_isEmpty(JNIEnv *env, jclass cls, jstring folder)
{
    const char *name = (*env)->GetStringUTFChars(env, folder, NULL);
    DIR *dir = opendir(name);
    struct dirent *entry;
    jboolean empty = JNI_TRUE;

    (*env)->ReleaseStringUTFChars(env, folder, name);
    if (dir != NULL) {
        while (empty && (entry = readdir(dir)) != NULL) {
            if (strcmp(entry->d_name, ".") != 0 && strcmp(entry->d_name, "..") != 0) {
                empty = JNI_FALSE;
            }
        }
        closedir(dir);
    }
    return empty;
}

static int drive_type(const struct mntent *m)
{
    if (strncmp(m->mnt_type, "nfs", 3) == 0 || strcmp(m->mnt_type, "cifs") == 0
            || strncmp(m->mnt_type, "smb", 3) == 0) {
        return DRTYP_NETW;
    }
    if (strcmp(m->mnt_type, "iso9660") == 0 || strcmp(m->mnt_type, "udf") == 0) {
        return DRTYP_CD;
    }
    if (strncmp(m->mnt_fsname, "/dev/fd", 7) == 0) {
        return DRTYP_FLOPPY;
    }
    if (strncmp(m->mnt_fsname, "/dev/", 5) == 0) {
        return DRTYP_HD;
    }
    return DRTYP_OTHER;
}

JNIEXPORT jobjectArray JNICALL Java_norman_NSystem_getDriveInfo(JNIEnv *env, jclass cls)
{
    jclass infoClass = (*env)->FindClass(env, "norman/DriveInfo");
    jmethodID init = (*env)->GetMethodID(env, infoClass, "<init>", "()V");
    jfieldID letter = (*env)->GetFieldID(env, infoClass, "DriveLetter", "Ljava/lang/String;");
    jfieldID type = (*env)->GetFieldID(env, infoClass, "DriveType", "I");
    jfieldID removable = (*env)->GetFieldID(env, infoClass, "bRemovable", "Z");
    strlist mounts = { NULL, 0 };
    int *types = NULL;
    jobjectArray result;
    struct mntent *m;
    FILE *f = setmntent("/proc/mounts", "r");
    int i;

    while (f != NULL && (m = getmntent(f)) != NULL) {
        types = realloc(types, (mounts.count + 1) * sizeof(int));
        types[mounts.count] = drive_type(m);
        strlist_add(&mounts, m->mnt_dir);
    }
    if (f != NULL) {
        endmntent(f);
    }
    result = (*env)->NewObjectArray(env, mounts.count, infoClass, NULL);
    for (i = 0; i < mounts.count; i++) {
        jobject info = (*env)->NewObject(env, infoClass, init);
        jstring dir = (*env)->NewStringUTF(env, mounts.items[i]);
        (*env)->SetObjectField(env, info, letter, dir);
        (*env)->SetIntField(env, info, type, types[i]);
        (*env)->SetBooleanField(env, info, removable,
                                types[i] == DRTYP_CD || types[i] == DRTYP_FLOPPY);
        (*env)->SetObjectArrayElement(env, result, i, info);
        (*env)->DeleteLocalRef(env, dir);
        (*env)->DeleteLocalRef(env, info);
        free(mounts.items[i]);
    }
    free(mounts.items);
    free(types);
    return result;
}

JNIEXPORT jobjectArray JNICALL Java_norman_NSystem_getNupdState(JNIEnv *env, jclass cls)
{
    strlist list = { NULL, 0 };
    char path[4096];
    char line[4096];
    FILE *f;

    root_path(path, sizeof(path), "config/nupd.lst");
    f = fopen(path, "r");
    while (f != NULL && fgets(line, sizeof(line), f) != NULL) {
        line[strcspn(line, "\r\n")] = 0;
        if (line[0] != 0) {
            strlist_add(&list, line);
        }
    }
    if (f != NULL) {
        fclose(f);
    }
    return strlist_to_java(env, &list);
}

/* ----------------------------------------------------------------------------------------------- */
/*   NDF files                                                                                     */
/* ----------------------------------------------------------------------------------------------- */

static void throw_new(JNIEnv *env, const char *className, const char *message)
{
    (*env)->ThrowNew(env, (*env)->FindClass(env, className), message);
}

static unsigned long get_le(const unsigned char *p, int bytes)
{
    unsigned long value = 0;
    while (bytes-- > 0) {
        value = (value << 8) | p[bytes];
    }
    return value;
}

static void put_le(unsigned char *p, unsigned long value, int bytes)
{
    int i;
    for (i = 0; i < bytes; i++) {
        p[i] = (unsigned char) (value >> (8 * i));
    }
}

/* Copies the object's fileName into path; throws FileNotFoundException when it is null */
static int file_name(JNIEnv *env, jobject self, char *path, size_t size)
{
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "fileName", "Ljava/lang/String;");
    jstring name = (jstring) (*env)->GetObjectField(env, self, field);
    const char *chars;

    if (name == NULL) {
        throw_new(env, "java/io/FileNotFoundException", "No file name");
        return 0;
    }
    chars = (*env)->GetStringUTFChars(env, name, NULL);
    snprintf(path, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, name, chars);
    return 1;
}

/* Reads the whole file; throws FileNotFoundException when it can't be read */
static unsigned char *read_file(JNIEnv *env, jobject self, char *path, size_t size, long *length)
{
    unsigned char *buf;
    FILE *f;

    if (!file_name(env, self, path, size)) {
        return NULL;
    }
    f = fopen(path, "rb");
    if (f == NULL) {
        throw_new(env, "java/io/FileNotFoundException", path);
        return NULL;
    }
    fseek(f, 0, SEEK_END);
    *length = ftell(f);
    rewind(f);
    buf = malloc(*length + 1);
    *length = (long) fread(buf, 1, *length, f);
    fclose(f);
    return buf;
}

/* Writes head and tail of a file's bytes, with a block between them when block is not NULL */
static void write_file(JNIEnv *env, const char *path, const unsigned char *head, long headLength,
                       const unsigned char *block, long blockLength,
                       const unsigned char *tail, long tailLength)
{
    FILE *f = fopen(path, "wb");
    int ok;

    if (f == NULL) {
        throw_new(env, "java/io/FileNotFoundException", path);
        return;
    }
    ok = fwrite(head, 1, headLength, f) == (size_t) headLength
         && fwrite(block, 1, blockLength, f) == (size_t) blockLength
         && fwrite(tail, 1, tailLength, f) == (size_t) tailLength;
    if (fclose(f) != 0 || !ok) {
        throw_new(env, "java/io/IOException", path);
    }
}

/*
 * Finds the block of that name: start and end are its first byte and the byte after it. When no
 * block has the name, both are the file's end and 0 is returned.
 */
static int find_block(const unsigned char *buf, long length, const char *name, long *start, long *end)
{
    long pos = 4;
    size_t nameLength = strlen(name);

    while (pos + 2 <= length) {
        long nameSize = (long) get_le(buf + pos, 2);
        long dataStart = pos + 2 + nameSize + 8;
        if (dataStart > length || dataStart + (long) get_le(buf + dataStart - 4, 4) > length) {
            break;
        }
        *start = pos;
        *end = dataStart + (long) get_le(buf + dataStart - 4, 4);
        if ((size_t) nameSize == nameLength && memcmp(buf + pos + 2, name, nameLength) == 0) {
            return 1;
        }
        pos = *end;
    }
    *start = *end = length;
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_norman_ndf_NDFFile_readBlock(JNIEnv *env, jobject self, jstring name, jint access)
{
    char path[4096];
    long length, start, end, dataStart;
    unsigned char *buf = read_file(env, self, path, sizeof(path), &length);
    const char *blockName;
    jbyteArray result = NULL;

    if (buf == NULL) {
        return NULL;
    }
    blockName = (*env)->GetStringUTFChars(env, name, NULL);
    if (find_block(buf, length, blockName, &start, &end)) {
        dataStart = start + 2 + (long) strlen(blockName) + 8;
        result = (*env)->NewByteArray(env, end - dataStart);
        (*env)->SetByteArrayRegion(env, result, 0, end - dataStart, (const jbyte *) buf + dataStart);
    }
    else {
        throw_new(env, "norman/ndf/BlockNotFoundException", blockName);
    }
    (*env)->ReleaseStringUTFChars(env, name, blockName);
    free(buf);
    return result;
}

JNIEXPORT void JNICALL Java_norman_ndf_NDFFile_writeBlock(JNIEnv *env, jobject self, jstring name, jint access, jbyteArray data)
{
    char path[4096];
    long length, start, end;
    unsigned char *buf = read_file(env, self, path, sizeof(path), &length);
    const char *blockName;
    unsigned char *block;
    long nameLength, dataLength;

    if (buf == NULL) {
        return;
    }
    blockName = (*env)->GetStringUTFChars(env, name, NULL);
    nameLength = (long) strlen(blockName);
    dataLength = (*env)->GetArrayLength(env, data);
    block = malloc(2 + nameLength + 8 + dataLength);
    put_le(block, nameLength, 2);
    memcpy(block + 2, blockName, nameLength);
    put_le(block + 2 + nameLength, (unsigned long) access, 4);
    put_le(block + 2 + nameLength + 4, dataLength, 4);
    (*env)->GetByteArrayRegion(env, data, 0, dataLength, (jbyte *) block + 2 + nameLength + 8);

    find_block(buf, length, blockName, &start, &end);
    write_file(env, path, buf, start, block, 2 + nameLength + 8 + dataLength, buf + end, length - end);
    (*env)->ReleaseStringUTFChars(env, name, blockName);
    free(block);
    free(buf);
}

JNIEXPORT void JNICALL Java_norman_ndf_NDFFile_deleteBlock(JNIEnv *env, jobject self, jstring name)
{
    char path[4096];
    long length, start, end;
    unsigned char *buf = read_file(env, self, path, sizeof(path), &length);
    const char *blockName;

    if (buf == NULL) {
        return;
    }
    blockName = (*env)->GetStringUTFChars(env, name, NULL);
    if (find_block(buf, length, blockName, &start, &end)) {
        write_file(env, path, buf, start, NULL, 0, buf + end, length - end);
    }
    else {
        throw_new(env, "norman/ndf/BlockNotFoundException", blockName);
    }
    (*env)->ReleaseStringUTFChars(env, name, blockName);
    free(buf);
}

JNIEXPORT jboolean JNICALL Java_norman_ndf_NDFFile_testFileType(JNIEnv *env, jobject self, jint fileType)
{
    char path[4096];
    long length;
    unsigned char *buf = read_file(env, self, path, sizeof(path), &length);
    jboolean result;

    if (buf == NULL) {
        return JNI_FALSE;
    }
    result = length >= 4 && get_le(buf, 4) == (unsigned long) (unsigned int) fileType;
    free(buf);
    return result;
}

JNIEXPORT void JNICALL Java_norman_ndf_NDFFile_createFile(JNIEnv *env, jobject self, jint fileType)
{
    char path[4096];
    unsigned char header[4];

    if (file_name(env, self, path, sizeof(path))) {
        put_le(header, (unsigned int) fileType, 4);
        write_file(env, path, header, 4, NULL, 0, NULL, 0);
    }
}
