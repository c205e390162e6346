/*
 * Stand-in for the native game engine libBarndroid, which cannot be had here. It keeps the self
 * contact, the contacts and the saved games in memory, builds and parses its own invite and move
 * URIs, moves the units of the current game and calls back into the Barnwars activity to show the
 * game screens and dialogs. It draws nothing and plays no opponent. Only the native methods that
 * the app calls are here.
 *
 * URIs: barnwars://invite/<game id>?from=<name>&team=<team>&w=<width>&h=<height>
 *       barnwars://move/<game id>?from=<name>&turn=<n>&team=<sender's team>&other=<receiver's team>
 *                                &w=<width>&h=<height>&end=<0 going on, 1 sender won, 2 sender surrendered>
 */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define JNI(name) JNICALL Java_com_elberix_Barnwars_GlpJniLib_##name
#define MAX 64
#define UNITS 3
#define FULL_TU 40
#define CELL 32 /* pixels of one map cell on the view */

/* Game states, as in Game.java. */
enum { SEND_INVITE, INVITE_SENT, YOUR_MOVE, SEND_URI, THEIR_MOVE, WON, LOST, SURRENDERED };
/* TurnFinishedDialog types. */
enum { INVITATION, TURN_FINISHED, GAME_WON, GAME_LOST, GAME_SURRENDERED, RESEND };
enum { HINT_START = 0, HINT_MOVE_SELECTED = 2 };
enum { ACTION_MOVE = 0, ACTION_GRAB_FLAG = 2, ACTION_INACCESSIBLE = 4 };

typedef struct {
    char id[16], name[64], number[64], email[64], lookup[128];
    int sendType, wins, losses;
} contact_t;

typedef struct {
    char name[16];
    int type, health, tu, x, y;
} unit_t;

typedef struct {
    char id[32], opp[64], oppId[16], uri[512];
    int state, w, h, team, other, turn;
    unit_t units[UNITS];
} game_t;

static char home[512];
static jobject activity;
static contact_t self, contacts[MAX];
static int ncontacts, contactSeq, gameSeq;
static game_t games[MAX];
static int ngames;
static char current[32], sending[32];
static int selected = -1, hasDest, destX, destY, moveType, routeType, hintsOn = 1;
static double clock_;
static struct { int active, team, w, h; char id[32], from[64]; } invite;

/* ---- helpers ---- */

static void copy(char *dst, size_t n, const char *src) {
    snprintf(dst, n, "%s", src ? src : "");
}

static void jcopy(JNIEnv *env, char *dst, size_t n, jstring s) {
    if (s == NULL) { dst[0] = 0; return; }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    copy(dst, n, c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static jstring jstr(JNIEnv *env, const char *s) {
    return (s && *s) ? (*env)->NewStringUTF(env, s) : NULL;
}

/* Calls a void method of the Barnwars activity. */
static void call(JNIEnv *env, const char *name, const char *sig, ...) {
    if (activity == NULL || (*env)->ExceptionCheck(env)) return;
    jclass cls = (*env)->GetObjectClass(env, activity);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    if (m == NULL) return;
    va_list ap;
    va_start(ap, sig);
    (*env)->CallVoidMethodV(env, activity, m, ap);
    va_end(ap);
}

static void logf_(JNIEnv *env, const char *fmt, ...) {
    char buf[600];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jclass cls = (*env)->FindClass(env, "com/elberix/Barnwars/Barnwars");
    if (cls == NULL) { (*env)->ExceptionClear(env); return; }
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "log", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, cls, m, (*env)->NewStringUTF(env, buf));
}

static contact_t *findContact(const char *id) {
    if (!id || !*id) return NULL;
    if (strcmp(self.id, id) == 0) return &self;
    for (int i = 0; i < ncontacts; i++)
        if (strcmp(contacts[i].id, id) == 0) return &contacts[i];
    return NULL;
}

static contact_t *findContactByName(const char *name) {
    for (int i = 0; i < ncontacts; i++)
        if (*name && strcmp(contacts[i].name, name) == 0) return &contacts[i];
    return NULL;
}

static game_t *findGame(const char *id) {
    for (int i = 0; i < ngames; i++)
        if (*id && strcmp(games[i].id, id) == 0) return &games[i];
    return NULL;
}

static jobject newContact(JNIEnv *env, const contact_t *c) {
    jclass cls = (*env)->FindClass(env, "com/elberix/Barnwars/Contact");
    jmethodID m = (*env)->GetMethodID(env, cls, "<init>",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;III)V");
    return (*env)->NewObject(env, cls, m, (*env)->NewStringUTF(env, c->id), (*env)->NewStringUTF(env, c->name),
        (*env)->NewStringUTF(env, c->number), (*env)->NewStringUTF(env, c->email),
        (*env)->NewStringUTF(env, c->lookup), c->sendType, c->wins, c->losses);
}

static void readString(JNIEnv *env, jobject o, jclass cls, const char *field, char *dst, size_t n) {
    jfieldID f = (*env)->GetFieldID(env, cls, field, "Ljava/lang/String;");
    jcopy(env, dst, n, (jstring)(*env)->GetObjectField(env, o, f));
}

static void readContact(JNIEnv *env, jobject o, contact_t *c) {
    jclass cls = (*env)->GetObjectClass(env, o);
    readString(env, o, cls, "name", c->name, sizeof c->name);
    readString(env, o, cls, "number", c->number, sizeof c->number);
    readString(env, o, cls, "email", c->email, sizeof c->email);
    readString(env, o, cls, "lookup", c->lookup, sizeof c->lookup);
    c->sendType = (*env)->GetIntField(env, o, (*env)->GetFieldID(env, cls, "sendType", "I"));
    c->wins = (*env)->GetIntField(env, o, (*env)->GetFieldID(env, cls, "wins", "I"));
    c->losses = (*env)->GetIntField(env, o, (*env)->GetFieldID(env, cls, "losses", "I"));
}

/* Percent-encodes s into dst. */
static void encode(char *dst, size_t n, const char *s) {
    size_t j = 0;
    for (; *s && j + 4 < n; s++) {
        unsigned char ch = (unsigned char)*s;
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || strchr("-_.~", ch))
            dst[j++] = ch;
        else
            j += sprintf(dst + j, "%%%02X", ch);
    }
    dst[j] = 0;
}

/* Copies the decoded value of query parameter key of uri into dst; "" when it is missing. */
static void param(const char *uri, const char *key, char *dst, size_t n) {
    const char *q = strchr(uri, '?');
    size_t klen = strlen(key), j = 0;
    dst[0] = 0;
    while (q) {
        q++;
        if (strncmp(q, key, klen) == 0 && q[klen] == '=') {
            for (q += klen + 1; *q && *q != '&' && j + 1 < n; q++) {
                if (*q == '%' && q[1] && q[2]) {
                    char hex[3] = { q[1], q[2], 0 };
                    dst[j++] = (char)strtol(hex, NULL, 16);
                    q += 2;
                } else {
                    dst[j++] = (*q == '+') ? ' ' : *q;
                }
            }
            dst[j] = 0;
            return;
        }
        q = strchr(q, '&');
    }
}

static int intParam(const char *uri, const char *key) {
    char v[32];
    param(uri, key, v, sizeof v);
    return atoi(v);
}

static game_t *addGame(const char *id, int state, int w, int h, int team, int other) {
    if (ngames == MAX) return NULL;
    game_t *g = &games[ngames++];
    memset(g, 0, sizeof *g);
    if (id && *id) copy(g->id, sizeof g->id, id);
    else snprintf(g->id, sizeof g->id, "%lx-%d", (long)time(NULL), ++gameSeq); /* unique between phones too */
    copy(g->opp, sizeof g->opp, "New game");
    g->state = state; g->w = w; g->h = h; g->team = team; g->other = other;
    for (int i = 0; i < UNITS; i++) {
        unit_t *u = &g->units[i];
        snprintf(u->name, sizeof u->name, "Unit %d", i + 1);
        u->type = i % 2; /* type 1 can sneak */
        u->health = 100; u->tu = FULL_TU; u->x = 1 + 2 * i; u->y = 1;
    }
    return g;
}

static void setOpponent(game_t *g, const contact_t *c) {
    copy(g->oppId, sizeof g->oppId, c ? c->id : "");
    if (c) copy(g->opp, sizeof g->opp, c->name);
}

static void buildMoveUri(game_t *g, int end) {
    char from[200];
    encode(from, sizeof from, self.name);
    snprintf(g->uri, sizeof g->uri, "barnwars://move/%s?from=%s&turn=%d&team=%d&other=%d&w=%d&h=%d&end=%d",
             g->id, from, g->turn, g->team, g->other, g->w, g->h, end);
}

/* Ends game g: its state, and the tally of the self contact and the opponent. */
static void finish(game_t *g, int state) {
    contact_t *opp = findContact(g->oppId);
    g->state = state;
    if (state == WON) { self.wins++; if (opp) opp->losses++; }
    else { self.losses++; if (opp) opp->wins++; }
}

static void showDialog(JNIEnv *env, int type, game_t *g) {
    copy(sending, sizeof sending, g->id);
    call(env, "showTurnFinishedDialog", "(ILjava/lang/String;Ljava/lang/String;Z)V", type,
         (*env)->NewStringUTF(env, g->uri), jstr(env, g->oppId), JNI_TRUE);
}

static void observe(JNIEnv *env, game_t *g) {
    call(env, "showGame", "(I)V", 104);
    call(env, "updateObserveUi", "(I)V", g->state);
}

/* Ends game g in state and shows the dialog of type with its URI. */
static void endGame(JNIEnv *env, game_t *g, int state, int type) {
    finish(g, state);
    call(env, "gamesChanged", "()V");
    observe(env, g);
    showDialog(env, type, g);
}

static void showHint(JNIEnv *env, int hint) {
    if (hintsOn) call(env, "showHint", "(I)V", hint);
}

static void updateUnit(JNIEnv *env, unit_t *u) {
    call(env, "updateUnit", "(Ljava/lang/String;III)V", (*env)->NewStringUTF(env, u->name), u->type, u->health, u->tu);
}

/* Time units that the selected unit needs to reach the destination with the chosen move and route. */
static int cost(unit_t *u) {
    int dx = abs(destX - u->x), dy = abs(destY - u->y);
    int cells = routeType == 0 ? (dx > dy ? dx : dy) : (int)lround(sqrt(dx * dx + dy * dy));
    static const int perCell[] = { 2, 1, 3 }; /* walk, run, sneak */
    return cells * perCell[moveType];
}

static int action(game_t *g) {
    unit_t *u = &g->units[selected];
    if (destX >= g->w || destY >= g->h || cost(u) > u->tu) return ACTION_INACCESSIBLE;
    if (destX == g->w - 2 && destY == g->h - 2) return ACTION_GRAB_FLAG;
    return ACTION_MOVE;
}

/* ---- lifecycle and view ---- */

JNIEXPORT void JNI(init)(JNIEnv *env, jclass cls, jobject ctx) {
    if (activity) (*env)->DeleteGlobalRef(env, activity);
    activity = (*env)->NewGlobalRef(env, ctx);
    /* A new data folder is a new installation: start with empty state. */
    jclass cc = (*env)->GetObjectClass(env, ctx);
    jobject dir = (*env)->CallObjectMethod(env, ctx, (*env)->GetMethodID(env, cc, "getFilesDir", "()Ljava/io/File;"));
    jclass fc = (*env)->GetObjectClass(env, dir);
    jstring path = (jstring)(*env)->CallObjectMethod(env, dir, (*env)->GetMethodID(env, fc, "getAbsolutePath", "()Ljava/lang/String;"));
    char p[512];
    jcopy(env, p, sizeof p, path);
    if (strcmp(p, home) != 0) {
        copy(home, sizeof home, p);
        memset(&self, 0, sizeof self);
        copy(self.id, sizeof self.id, "me");
        self.sendType = -1;
        ncontacts = ngames = contactSeq = gameSeq = 0;
        current[0] = sending[0] = 0;
        selected = -1; hasDest = 0; moveType = routeType = 0; hintsOn = 1; invite.active = 0;
    }
}

JNIEXPORT void JNI(glInit)(JNIEnv *env, jclass cls) {
    clock_ = 0;
}

/* Nothing is drawn, so the view's size changes nothing here; touches use fixed cells. */
JNIEXPORT void JNI(setView)(JNIEnv *env, jclass cls, jint w, jint h, jint rotation) {
}

/* Advances the engine clock; returns the time since glInit. */
JNIEXPORT jfloat JNI(step)(JNIEnv *env, jclass cls, jdouble delta) {
    clock_ += delta;
    return (jfloat)clock_;
}

JNIEXPORT jboolean JNI(onPinchZoom)(JNIEnv *env, jclass cls, jobject event, jfloat center) {
    jclass ec = (*env)->GetObjectClass(env, event);
    return (*env)->CallIntMethod(env, event, (*env)->GetMethodID(env, ec, "getPointerCount", "()I")) > 1;
}

/* A tap (ACTION_UP) on a unit of the current game selects it; a tap elsewhere sets the
 * selected unit's destination and opens the move action mode. */
JNIEXPORT jboolean JNI(onTouchEvent)(JNIEnv *env, jclass cls, jobject event) {
    jclass ec = (*env)->GetObjectClass(env, event);
    int act = (*env)->CallIntMethod(env, event, (*env)->GetMethodID(env, ec, "getActionMasked", "()I"));
    int x = (int)(*env)->CallFloatMethod(env, event, (*env)->GetMethodID(env, ec, "getX", "()F")) / CELL;
    int y = (int)(*env)->CallFloatMethod(env, event, (*env)->GetMethodID(env, ec, "getY", "()F")) / CELL;
    game_t *g = findGame(current);
    if (g == NULL || g->state != YOUR_MOVE) return JNI_FALSE;
    if (act != 1) return JNI_TRUE;
    for (int i = 0; i < UNITS; i++) {
        if (g->units[i].x == x && g->units[i].y == y) {
            if (hasDest) call(env, "hideActionMode", "()V");
            selected = i; hasDest = 0;
            call(env, "showGame", "(I)V", 102);
            updateUnit(env, &g->units[i]);
            return JNI_TRUE;
        }
    }
    if (selected < 0) return JNI_TRUE;
    destX = x; destY = y; hasDest = 1;
    call(env, "showActionMode", "(IIIZ)V", moveType, routeType, action(g), g->units[selected].type == 1);
    showHint(env, HINT_MOVE_SELECTED);
    return JNI_TRUE;
}

/* ---- playing ---- */

JNIEXPORT void JNI(newGame)(JNIEnv *env, jclass cls, jint w, jint h, jint team, jint other) {
    game_t *g = addGame(NULL, YOUR_MOVE, w, h, team, other);
    if (g == NULL) return;
    copy(current, sizeof current, g->id);
    selected = -1; hasDest = 0;
    logf_(env, "New game %s, %dx%d, teams %d and %d", g->id, w, h, team, other);
    call(env, "gamesChanged", "()V");
    call(env, "showGame", "(I)V", 101);
    showHint(env, HINT_START);
}

JNIEXPORT void JNI(loadGame)(JNIEnv *env, jclass cls, jstring id) {
    char gid[32];
    jcopy(env, gid, sizeof gid, id);
    game_t *g = findGame(gid);
    if (g == NULL) return;
    copy(current, sizeof current, g->id);
    selected = -1; hasDest = 0;
    if (g->state == YOUR_MOVE) call(env, "showGame", "(I)V", 101);
    else if (g->state >= SEND_URI) observe(env, g);
}

/* A new move or route changes the cost, and so the action the destination allows. */
static void moveChanged(JNIEnv *env) {
    game_t *g = findGame(current);
    if (g != NULL && hasDest) call(env, "updateActionMode", "(III)V", moveType, routeType, action(g));
}

JNIEXPORT void JNI(unitMoveSelected)(JNIEnv *env, jclass cls, jint move) {
    moveType = move;
    moveChanged(env);
}

JNIEXPORT void JNI(unitRouteSelected)(JNIEnv *env, jclass cls, jint route) {
    routeType = route;
    moveChanged(env);
}

/* Moves the selected unit to its destination when it has the time units for it. Reaching the
 * enemy flag wins the game. */
JNIEXPORT void JNI(go)(JNIEnv *env, jclass cls, jboolean confirm) {
    game_t *g = findGame(current);
    if (g == NULL || selected < 0 || !hasDest) return;
    int a = action(g);
    if (a == ACTION_INACCESSIBLE) return;
    unit_t *u = &g->units[selected];
    u->tu -= cost(u);
    u->x = destX; u->y = destY;
    hasDest = 0;
    call(env, "hideActionMode", "()V");
    updateUnit(env, u);
    if (a == ACTION_GRAB_FLAG) {
        buildMoveUri(g, 1);
        endGame(env, g, WON, GAME_WON);
    }
}

JNIEXPORT void JNI(cancel)(JNIEnv *env, jclass cls) {
    hasDest = 0;
}

JNIEXPORT void JNI(endTurn)(JNIEnv *env, jclass cls) {
    game_t *g = findGame(current);
    if (g == NULL || g->state != YOUR_MOVE) return;
    if (hasDest) call(env, "hideActionMode", "()V");
    g->turn++;
    g->state = SEND_URI;
    for (int i = 0; i < UNITS; i++) g->units[i].tu = FULL_TU;
    selected = -1; hasDest = 0;
    buildMoveUri(g, 0);
    call(env, "gamesChanged", "()V");
    call(env, "showGame", "(I)V", 101);
    showDialog(env, TURN_FINISHED, g);
}

JNIEXPORT void JNI(surrenderGame)(JNIEnv *env, jclass cls) {
    game_t *g = findGame(current);
    if (g == NULL || g->state > THEIR_MOVE) return;
    buildMoveUri(g, 2);
    endGame(env, g, SURRENDERED, GAME_SURRENDERED);
}

JNIEXPORT void JNI(resendUri)(JNIEnv *env, jclass cls) {
    game_t *g = findGame(current);
    if (g != NULL && g->uri[0]) showDialog(env, RESEND, g);
}

JNIEXPORT void JNI(opponentSelected)(JNIEnv *env, jclass cls, jstring id) {
    char cid[16];
    jcopy(env, cid, sizeof cid, id);
    game_t *g = findGame(sending);
    if (g != NULL) setOpponent(g, findContact(cid));
}

/* The URI shown in the dialog went out through send app pos: the game now waits. */
JNIEXPORT void JNI(uriSent)(JNIEnv *env, jclass cls, jint pos) {
    game_t *g = findGame(sending);
    sending[0] = 0;
    if (g == NULL) return;
    contact_t *opp = findContact(g->oppId);
    if (opp) opp->sendType = pos;
    if (g->state == SEND_INVITE) g->state = INVITE_SENT;
    if (g->state == SEND_URI) g->state = THEIR_MOVE;
    call(env, "gamesChanged", "()V");
    if (g->state != INVITE_SENT && strcmp(g->id, current) == 0) observe(env, g);
}

JNIEXPORT void JNI(uriCanceled)(JNIEnv *env, jclass cls) {
    game_t *g = findGame(sending);
    sending[0] = 0;
    if (g != NULL && g->state == SEND_URI && strcmp(g->id, current) == 0) observe(env, g);
}

/* ---- invitations and received moves ---- */

JNIEXPORT void JNI(buildInvitation)(JNIEnv *env, jclass cls, jint w, jint h, jint team, jobject contact) {
    game_t *g = addGame(NULL, SEND_INVITE, w, h, team, 0);
    if (g == NULL) return;
    char from[200];
    encode(from, sizeof from, self.name);
    snprintf(g->uri, sizeof g->uri, "barnwars://invite/%s?from=%s&team=%d&w=%d&h=%d", g->id, from, team, w, h);
    call(env, "gamesChanged", "()V");
    showDialog(env, INVITATION, g); /* the opponent is chosen in the dialog */
}

JNIEXPORT void JNI(reprocessUri)(JNIEnv *env, jclass cls, jstring juri) {
    char uri[1024], from[64], id[32];
    jcopy(env, uri, sizeof uri, juri);
    const char *prefix = "barnwars://";
    if (strncmp(uri, prefix, strlen(prefix)) != 0) { logf_(env, "Not a game URI: %s", uri); return; }
    const char *kind = uri + strlen(prefix), *slash = strchr(kind, '/');
    if (slash == NULL) return;
    size_t n = strcspn(slash + 1, "?");
    snprintf(id, sizeof id, "%.*s", (int)(n < sizeof id ? n : sizeof id - 1), slash + 1);
    param(uri, "from", from, sizeof from);
    contact_t *sender = findContactByName(from);
    game_t *g = findGame(id);

    if (strncmp(kind, "invite/", 7) == 0) {
        if (g != NULL) { logf_(env, "Invitation %s is known already", id); return; }
        invite.active = 1;
        copy(invite.id, sizeof invite.id, id);
        copy(invite.from, sizeof invite.from, from);
        invite.team = intParam(uri, "team");
        invite.w = intParam(uri, "w");
        invite.h = intParam(uri, "h");
        call(env, "showInvitedFragment", "(Ljava/lang/String;I)V", jstr(env, sender ? sender->id : NULL), invite.team);
    } else if (strncmp(kind, "move/", 5) == 0) {
        if (g == NULL) {
            g = addGame(id, THEIR_MOVE, intParam(uri, "w"), intParam(uri, "h"), intParam(uri, "other"), 0);
            if (g == NULL) return;
            copy(g->opp, sizeof g->opp, from);
            setOpponent(g, sender);
        }
        if (g->state != INVITE_SENT && g->state != THEIR_MOVE) { logf_(env, "Game %s takes no move now", id); return; }
        g->other = intParam(uri, "team");
        g->turn = intParam(uri, "turn");
        copy(current, sizeof current, g->id);
        selected = -1; hasDest = 0;
        int end = intParam(uri, "end");
        if (end != 0) {
            copy(g->uri, sizeof g->uri, uri);
            endGame(env, g, end == 1 ? LOST : WON, end == 1 ? GAME_LOST : GAME_WON);
        } else {
            g->state = YOUR_MOVE;
            for (int i = 0; i < UNITS; i++) g->units[i].tu = FULL_TU;
            call(env, "gamesChanged", "()V");
            call(env, "showGame", "(I)V", 101);
        }
    }
}

JNIEXPORT void JNI(acceptInvitationWithContact)(JNIEnv *env, jclass cls, jint team, jobject contact) {
    if (!invite.active) return;
    invite.active = 0;
    game_t *g = addGame(invite.id, YOUR_MOVE, invite.w, invite.h, team, invite.team);
    if (g == NULL) return;
    copy(g->opp, sizeof g->opp, invite.from);
    if (contact) {
        jclass cc = (*env)->GetObjectClass(env, contact);
        char cid[16];
        readString(env, contact, cc, "id", cid, sizeof cid);
        setOpponent(g, findContact(cid));
    }
    copy(current, sizeof current, g->id);
    selected = -1; hasDest = 0;
    call(env, "gamesChanged", "()V");
    call(env, "showGame", "(I)V", 101);
}

JNIEXPORT void JNI(declineInvitation)(JNIEnv *env, jclass cls) {
    invite.active = 0;
}

/* ---- saved games ---- */

JNIEXPORT jint JNI(getSaveGameCount)(JNIEnv *env, jclass cls) {
    return ngames;
}

JNIEXPORT jobject JNI(getSaveGame)(JNIEnv *env, jclass cls, jint index) {
    if (index < 0 || index >= ngames) return NULL;
    game_t *g = &games[index];
    jclass gc = (*env)->FindClass(env, "com/elberix/Barnwars/Game");
    jmethodID m = (*env)->GetMethodID(env, gc, "<init>", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IZ)V");
    return (*env)->NewObject(env, gc, m, (*env)->NewStringUTF(env, g->id), (*env)->NewStringUTF(env, g->opp),
                             (*env)->NewStringUTF(env, g->oppId), g->state, JNI_FALSE);
}

JNIEXPORT void JNI(eraseSaveGame)(JNIEnv *env, jclass cls, jstring id) {
    char gid[32];
    jcopy(env, gid, sizeof gid, id);
    game_t *g = findGame(gid);
    if (g == NULL) return;
    if (strcmp(current, gid) == 0) current[0] = 0;
    memmove(g, g + 1, (size_t)(games + ngames - g - 1) * sizeof *g);
    ngames--;
    call(env, "gamesChanged", "()V");
}

/* ---- contacts ---- */

JNIEXPORT jobject JNI(getSelfContact)(JNIEnv *env, jclass cls) {
    return newContact(env, &self);
}

JNIEXPORT jint JNI(getContactCount)(JNIEnv *env, jclass cls) {
    return ncontacts;
}

JNIEXPORT jobject JNI(getContact)(JNIEnv *env, jclass cls, jint index) {
    return (index >= 0 && index < ncontacts) ? newContact(env, &contacts[index]) : NULL;
}

JNIEXPORT jobject JNI(getContactById)(JNIEnv *env, jclass cls, jstring id) {
    char cid[16];
    jcopy(env, cid, sizeof cid, id);
    contact_t *c = findContact(cid);
    return c ? newContact(env, c) : NULL;
}

JNIEXPORT void JNI(putContact)(JNIEnv *env, jclass cls, jobject o) {
    if (ncontacts == MAX) return;
    contact_t *c = &contacts[ncontacts++];
    memset(c, 0, sizeof *c);
    readContact(env, o, c);
    snprintf(c->id, sizeof c->id, "c%d", ++contactSeq);
    call(env, "contactsChanged", "()V");
}

JNIEXPORT void JNI(updateContact)(JNIEnv *env, jclass cls, jobject o) {
    char cid[16];
    jclass cc = (*env)->GetObjectClass(env, o);
    readString(env, o, cc, "id", cid, sizeof cid);
    contact_t *c = findContact(cid);
    if (c == NULL) return;
    readContact(env, o, c);
    call(env, "contactsChanged", "()V");
}

JNIEXPORT void JNI(eraseContact)(JNIEnv *env, jclass cls, jstring id) {
    char cid[16];
    jcopy(env, cid, sizeof cid, id);
    contact_t *c = findContact(cid);
    if (c == NULL || c == &self) return;
    memmove(c, c + 1, (size_t)(contacts + ncontacts - c - 1) * sizeof *c);
    ncontacts--;
    call(env, "contactsChanged", "()V");
}

/* ---- hints, purchase, callbacks ---- */

JNIEXPORT void JNI(disableHints)(JNIEnv *env, jclass cls) {
    hintsOn = 0;
}

JNIEXPORT void JNI(purchasePremium)(JNIEnv *env, jclass cls, jstring tok) {
    call(env, "startPurchase", "(Ljava/lang/String;)V", tok);
}

/* Runs the engine's side of a Callback made with an id: here, it reports the id. */
JNIEXPORT void JNICALL Java_com_elberix_auxiliary_Callback_doJniCallback(JNIEnv *env, jclass cls, jint id) {
    logf_(env, "Engine callback %d", id);
}
