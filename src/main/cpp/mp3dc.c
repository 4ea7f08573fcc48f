/*
 * mp3dc: the native engine of MdcActivity. It keeps the edited document as a list of parts, each a
 * run of frames of one source file (MPEG audio or AAC in ADTS), and cuts, joins, fades, plays and
 * saves those frames as they are, without decoding them.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>
#include <fcntl.h>
#include <sys/mman.h>
#include <sys/stat.h>

enum { T_MP3 = 0, T_AAC = 1, T_MP2 = 2 };

typedef struct {
  char *path;
  const unsigned char *data; /* the whole file, mapped read-only */
  size_t size;
  int type, rate, channels, spf, lsf;
  unsigned char adts2, adts3;  /* bytes 2 and 3 of the first ADTS header */
  long long *offset;           /* frame offsets */
  int *length;                 /* frame lengths */
  unsigned char *level;        /* MP3: highest global gain; else frame size / 8 */
  int frames;
  size_t id3v2;                /* bytes of the ID3v2 tag at the start */
  long long vbr;               /* offset of the VBR header frame, or -1 */
  int vbr_len, id3v1;          /* id3v1: 1 when the last 128 bytes are a tag */
} Source;

typedef struct {
  int src, first, count;
  double fade_from, fade_to;   /* global gain steps taken off at the first frame and after the last */
} Part;

typedef struct {
  Part *parts;
  int nparts, pos, sel_b, sel_e;
} Doc;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Source *sources;
static int nsources;
static Doc doc, clip, *undo;
static int nundo, saved_depth, unsaved;
static int drag_anchor = -1, zoom, scroll_rest, fit_pending;
static int playing, cut_armed, loop_armed, loop_b, loop_e, cut_b, cut_e, cut_stop;
static int *graph, graph_w, graph_h, graph_center;
static volatile int save_cancel, save_progress;
static int save_overwrite;
static char project_media[4096];

static const int rates_mpeg[3] = {44100, 48000, 32000};
static const int rates_adts[13] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
static const short bitrates[5][16] = {
  {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448, 0},  /* MPEG 1 layer 1 */
  {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384, 0},     /* MPEG 1 layer 2 */
  {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0},      /* MPEG 1 layer 3 */
  {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256, 0},     /* MPEG 2 layer 1 */
  {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0}};         /* MPEG 2 layers 2, 3 */

/* ---- frame headers ---- */

typedef struct { int len, rate, channels, spf, layer, lsf, key; } Header;

/* Reads the header at p (n bytes left); key holds what must stay the same from frame to frame. */
static int parse_header(const unsigned char *p, size_t n, int aac, Header *h)
{
  if(n < 7 || p[0] != 0xFF) return 0;
  if(aac) {
    if((p[1] & 0xF6) != 0xF0 || ((p[2] >> 2) & 15) > 12) return 0;
    h->rate = rates_adts[(p[2] >> 2) & 15];
    h->channels = ((p[2] & 1) << 2) | (p[3] >> 6);
    h->len = ((p[3] & 3) << 11) | (p[4] << 3) | (p[5] >> 5);
    h->spf = 1024 * ((p[6] & 3) + 1);
    h->layer = 0;
    h->lsf = 0;
    h->key = (p[2] & 0xFD) << 8 | (p[3] & 0xC0);
    return h->len >= 7;
  }
  int ver = (p[1] >> 3) & 3, layer = 4 - ((p[1] >> 1) & 3), bri = p[2] >> 4, sri = (p[2] >> 2) & 3;
  if((p[1] & 0xE0) != 0xE0 || ver == 1 || layer == 4 || bri == 0 || bri == 15 || sri == 3) return 0;
  int lsf = ver != 3, pad = (p[2] >> 1) & 1;
  int br = bitrates[lsf ? (layer == 1 ? 3 : 4) : layer - 1][bri] * 1000;
  h->rate = rates_mpeg[sri] >> (ver == 2 ? 1 : ver == 0 ? 2 : 0);
  h->channels = (p[3] >> 6) == 3 ? 1 : 2;
  h->layer = layer;
  h->lsf = lsf;
  if(layer == 1) { h->len = (12 * br / h->rate + pad) * 4; h->spf = 384; }
  else { h->len = (layer == 3 && lsf ? 72 : 144) * br / h->rate + pad; h->spf = layer == 3 && lsf ? 576 : 1152; }
  h->key = (p[1] & 0xFE) << 8 | (p[2] & 0x0C) | ((p[3] >> 6) == 3);
  return 1;
}

/* A header at o counts when the frame fits; the first one also needs the next frame (or the end) behind it. */
static int frame_at(const Source *s, size_t o, size_t end, int key, Header *h)
{
  if(!parse_header(s->data + o, end - o, s->type == T_AAC, h) || (key >= 0 && h->key != key)) return 0;
  if(o + h->len > end) return 0;
  if(key >= 0 || o + h->len == end) return 1;
  Header next;
  return parse_header(s->data + o + h->len, end - o - h->len, s->type == T_AAC, &next) && next.key == h->key;
}

/* MP3 side information: bit offset of each granule / channel's global gain */
static int side_info_size(int lsf, int channels) { return lsf ? (channels == 1 ? 9 : 17) : (channels == 1 ? 17 : 32); }

static int gain_bit(int lsf, int channels, int gr, int ch)
{
  int base = lsf ? (channels == 1 ? 9 : 10) : (channels == 1 ? 18 : 20);
  return base + (gr * channels + ch) * (lsf ? 63 : 59) + 21;
}

static int get_bits(const unsigned char *p, int bit, int n)
{
  int v = 0;
  for(int i = 0; i < n; i++, bit++) v = v << 1 | ((p[bit >> 3] >> (7 - (bit & 7))) & 1);
  return v;
}

static void put_bits(unsigned char *p, int bit, int n, int v)
{
  for(int i = n - 1; i >= 0; i--, bit++) {
    if((v >> i) & 1) p[bit >> 3] |= 0x80 >> (bit & 7);
    else p[bit >> 3] &= ~(0x80 >> (bit & 7));
  }
}

static int side_offset(const unsigned char *frame) { return (frame[1] & 1) ? 4 : 6; }

/* Lowers each global gain of an MP3 frame by steps (1.5 dB each). */
static void apply_fade(const Source *s, unsigned char *frame, int steps)
{
  if(s->type != T_MP3 || steps <= 0) return;
  unsigned char *side = frame + side_offset(frame);
  for(int gr = 0; gr < (s->lsf ? 1 : 2); gr++)
    for(int ch = 0; ch < s->channels; ch++) {
      int bit = gain_bit(s->lsf, s->channels, gr, ch), g = get_bits(side, bit, 8) - steps;
      put_bits(side, bit, 8, g < 0 ? 0 : g);
    }
}

/* ---- sources ---- */

static void free_source(Source *s)
{
  if(s->data) munmap((void *)s->data, s->size);
  free(s->path); free(s->offset); free(s->length); free(s->level);
}

/* Opens and indexes a source; returns its index, or minus the append error (3 no sync, 4 open, 5 name). */
static int load_source(const char *path)
{
  const char *dot = strrchr(path, '.');
  int aac;
  if(!dot) return -5;
  if(!strcasecmp(dot, ".aac")) aac = 1;
  else if(!strcasecmp(dot, ".mp3") || !strcasecmp(dot, ".mp2")) aac = 0;
  else return -5;
  int fd = open(path, O_RDONLY);
  if(fd < 0) return -4;
  struct stat st;
  Source s;
  memset(&s, 0, sizeof(s));
  s.vbr = -1;
  if(fstat(fd, &st) == 0 && st.st_size > 0) {
    s.size = st.st_size;
    s.data = mmap(NULL, s.size, PROT_READ, MAP_PRIVATE, fd, 0);
    if(s.data == MAP_FAILED) s.data = NULL;
  }
  close(fd);
  if(!s.data) return s.size ? -4 : -3;
  s.type = aac ? T_AAC : T_MP3;
  size_t o = 0, end = s.size;
  if(end >= 10 && !memcmp(s.data, "ID3", 3)) {
    const unsigned char *d = s.data;
    s.id3v2 = 10 + ((d[6] & 127) << 21 | (d[7] & 127) << 14 | (d[8] & 127) << 7 | (d[9] & 127)) + (d[5] & 0x10 ? 10 : 0);
    if(s.id3v2 > end) s.id3v2 = end;
    o = s.id3v2;
  }
  if(end - o >= 128 && !memcmp(s.data + end - 128, "TAG", 3)) { s.id3v1 = 1; end -= 128; }
  Header h;
  int key = -1, cap = 0;
  while(o < end) {
    if(!frame_at(&s, o, end, key, &h)) {
      if(key >= 0 && parse_header(s.data + o, end - o, aac, &h) && h.key == key && o + h.len > end) break; /* truncated last frame */
      o++;
      continue;
    }
    if(key < 0) {
      key = h.key;
      s.rate = h.rate; s.channels = h.channels; s.spf = h.spf; s.lsf = h.lsf;
      if(aac) { s.adts2 = s.data[o + 2]; s.adts3 = s.data[o + 3]; }
      else if(h.layer != 3) s.type = T_MP2;
      else {
        const unsigned char *tag = s.data + o + side_offset(s.data + o) + side_info_size(h.lsf, h.channels);
        if(tag + 4 <= s.data + end && (!memcmp(tag, "Xing", 4) || !memcmp(tag, "Info", 4))) {
          s.vbr = o; s.vbr_len = h.len; o += h.len;
          continue;
        }
      }
    }
    if(s.frames == cap) {
      cap = cap ? cap * 2 : 1024;
      s.offset = realloc(s.offset, cap * sizeof(*s.offset));
      s.length = realloc(s.length, cap * sizeof(*s.length));
      s.level = realloc(s.level, cap);
    }
    int level = h.len / 8;
    if(s.type == T_MP3) {
      const unsigned char *side = s.data + o + side_offset(s.data + o);
      level = 0;
      for(int gr = 0; gr < (h.lsf ? 1 : 2); gr++)
        for(int ch = 0; ch < h.channels; ch++) {
          int g = get_bits(side, gain_bit(h.lsf, h.channels, gr, ch), 8);
          if(g > level) level = g;
        }
    }
    s.offset[s.frames] = o;
    s.length[s.frames] = h.len;
    s.level[s.frames++] = level > 255 ? 255 : level;
    o += h.len;
  }
  if(!s.frames) { free_source(&s); return -3; }
  s.path = strdup(path);
  sources = realloc(sources, (nsources + 1) * sizeof(Source));
  sources[nsources] = s;
  return nsources++;
}

/* ---- the document ---- */

static int doc_count(const Doc *d)
{
  int n = 0;
  for(int i = 0; i < d->nparts; i++) n += d->parts[i].count;
  return n;
}

static Source *doc_source(void) { return doc.nparts ? &sources[doc.parts[0].src] : NULL; }

static int clamp(int v, int lo, int hi) { return v < lo ? lo : v > hi ? hi : v; }

static int has_sel(void) { return doc.sel_e > doc.sel_b; }

/* Frames of a and b can stand in one stream. */
static int same_stream(const Source *a, const Source *b)
{
  return a->type == b->type && a->rate == b->rate && a->channels == b->channels;
}

static void copy_doc(Doc *to, const Doc *from)
{
  *to = *from;
  to->parts = malloc((from->nparts + 1) * sizeof(Part));
  memcpy(to->parts, from->parts, from->nparts * sizeof(Part));
}

static void clear_doc(Doc *d) { free(d->parts); memset(d, 0, sizeof(*d)); }

static void clear_undo(void)
{
  while(nundo) clear_doc(&undo[--nundo]);
  saved_depth = 0;
  unsaved = 0;
}

static void push_undo(void)
{
  undo = realloc(undo, (nundo + 1) * sizeof(Doc));
  copy_doc(&undo[nundo++], &doc);
  unsaved = 1;
}

/* Finds the part that holds frame f; *start gets the part's first document frame. */
static int part_at(const Doc *d, int f, int *start)
{
  int s = 0;
  for(int i = 0; i < d->nparts; i++) {
    if(f < s + d->parts[i].count) { *start = s; return i; }
    s += d->parts[i].count;
  }
  *start = s;
  return d->nparts;
}

static double fade_at(const Part *p, int k) { return p->fade_from + (p->fade_to - p->fade_from) * k / p->count; }

/* Splits the part that holds frame f so that a part starts at f; returns that part's index. */
static int split_at(Doc *d, int f)
{
  int start, i = part_at(d, f, &start);
  if(i == d->nparts || start == f) return i;
  d->parts = realloc(d->parts, (d->nparts + 1) * sizeof(Part));
  memmove(&d->parts[i + 1], &d->parts[i], (d->nparts - i) * sizeof(Part));
  d->nparts++;
  Part *a = &d->parts[i], *b = &d->parts[i + 1];
  int k = f - start;
  double mid = fade_at(a, k);
  b->first = a->first + k; b->count = a->count - k; b->fade_from = mid;
  a->count = k; a->fade_to = mid;
  return i + 1;
}

static void remove_parts(Doc *d, int from, int to)
{
  memmove(&d->parts[from], &d->parts[to], (d->nparts - to) * sizeof(Part));
  d->nparts -= to - from;
}

/* Keeps only the frames [b, e) of d (crop, and the clipboard's copy). */
static void keep_range(Doc *d, int b, int e)
{
  int to = split_at(d, e);
  remove_parts(d, to, d->nparts);
  remove_parts(d, 0, split_at(d, b));
}

/* The source frame behind document frame f and the gain steps its fade takes off. */
static const Source *frame_of(int f, int *index, int *steps)
{
  int start, i = part_at(&doc, f, &start);
  if(i == doc.nparts) return NULL;
  Part *p = &doc.parts[i];
  *index = p->first + f - start;
  *steps = (int)(fade_at(p, f - start) + 0.5);
  return &sources[p->src];
}

static int frames_of(int seconds)
{
  Source *s = doc_source();
  return s ? seconds * s->rate / s->spf : 0;
}

static void format_time(char *out, int frames)
{
  Source *s = doc_source();
  long long cs = s ? (long long)frames * s->spf * 100 / s->rate : 0;
  sprintf(out, "%d:%02d.%02d", (int)(cs / 6000), (int)(cs / 100 % 60), (int)(cs % 100));
}

/* ---- graph ---- */

static int zoom_scale(int *den) { *den = zoom < 0 ? 1 << -zoom : 1; return zoom > 0 ? 1 << zoom : 1; }

static int floor_div(long long a, int b) { return (int)(a >= 0 ? a / b : -((-a + b - 1) / b)); }

static int graph_frame(int x)
{
  int den, num = zoom_scale(&den);
  return graph_center + floor_div((long long)(x - graph_w / 2) * num, den);
}

/* Frames across the graph at the current zoom. */
static long long graph_span(void)
{
  int den, num = zoom_scale(&den);
  return (long long)graph_w * num / den;
}

/* The first graph after an open shows the whole document. */
static void fit_zoom(int count)
{
  zoom = -3;
  while(zoom < 14 && graph_span() < count) zoom++;
  fit_pending = 0;
}

#define C_BG ((int)0xFF101820)
#define C_BAR ((int)0xFF30C050)
#define C_SEL_BG ((int)0xFF203A68)
#define C_SEL_BAR ((int)0xFFFFD040)
#define C_CURSOR ((int)0xFFFF3030)

static void compute_graph(int w, int h, int center)
{
  if(w <= 0 || h <= 0) return;
  if(w * h != graph_w * graph_h) graph = realloc(graph, (size_t)w * h * sizeof(int));
  graph_w = w; graph_h = h; graph_center = center;
  if(fit_pending) fit_zoom(doc_count(&doc));
  int lo = 255, hi = 0, count = doc_count(&doc), den, num = zoom_scale(&den);
  for(int i = 0; i < doc.nparts; i++) {
    Part *p = &doc.parts[i];
    for(int k = 0; k < p->count; k++) {
      int l = sources[p->src].level[p->first + k];
      if(l < lo) lo = l;
      if(l > hi) hi = l;
    }
  }
  if(doc_source() && doc_source()->type == T_MP3) lo = lo > 40 ? lo - 40 : 0; /* MP3: bars start 40 gain steps below the quietest frame */
  else lo = 0;
  for(int x = 0; x < w; x++) {
    int f = graph_frame(x), level = -1;
    for(int k = 0; k < (num > den ? num / den : 1); k++) {
      int index, steps;
      if(f + k < 0 || f + k >= count) continue;
      const Source *s = frame_of(f + k, &index, &steps);
      int l = s->level[index] - (s->type == T_MP3 ? steps : 0);
      if(l > level) level = l;
    }
    int bar = level < lo ? (level < 0 ? 0 : 1) : 1 + (level - lo) * (h - 1) / (hi - lo + 1);
    for(int y = 0; y < h; y++) graph[y * w + x] = h - y <= bar ? C_BAR : C_BG;
  }
}

/* ---- feed ---- */

/* Copies document frame f with its fade into out (max bytes); returns its length or 0. */
static int read_frame(int f, unsigned char *out, int max)
{
  int index, steps;
  const Source *s = frame_of(f, &index, &steps);
  if(!s || s->length[index] > max) return 0;
  memcpy(out, s->data + s->offset[index], s->length[index]);
  apply_fade(s, out, steps);
  return s->length[index];
}

/* ---- saving ---- */

static int write_range(FILE *out, const Source *s, size_t from, size_t n)
{
  return fwrite(s->data + from, 1, n, out) == n;
}

/* A VBR header frame for the frames [b, e), built on the first source's own. */
static int write_vbr(FILE *out, const Source *s, int b, int e)
{
  unsigned char frame[4096];
  int index, steps;
  if(s->vbr_len > (int)sizeof(frame)) return 0;
  memcpy(frame, s->data + s->vbr, s->vbr_len);
  unsigned char *tag = frame + side_offset(frame) + side_info_size(s->lsf, s->channels), *q = tag + 8;
  int flags = tag[4] << 24 | tag[5] << 16 | tag[6] << 8 | tag[7];
  long long total = 0, *at = malloc((e - b + 1) * sizeof(long long));
  for(int f = b; f < e; f++) { at[f - b] = total; total += frame_of(f, &index, &steps)->length[index]; }
  unsigned int field[2] = {(unsigned int)(e - b), (unsigned int)(total + s->vbr_len)};
  for(int i = 0; i < 2; i++)
    if(flags & (1 << i)) { for(int k = 0; k < 4; k++) q[k] = field[i] >> (24 - 8 * k); q += 4; }
  if(flags & 4)
    for(int i = 0; i < 100; i++) {
      long long v = e > b ? at[(long long)i * (e - b) / 100] * 256 / total : 0;
      q[i] = v > 255 ? 255 : v;
    }
  free(at);
  return fwrite(frame, 1, s->vbr_len, out) == (size_t)s->vbr_len;
}

static int save_project(const char *path)
{
  FILE *out = fopen(path, "w");
  if(!out) return 2;
  fprintf(out, "mp3dc project\nposition %d\n", doc.pos);
  for(int i = 0; i < doc.nparts; i++) {
    Part *p = &doc.parts[i];
    fprintf(out, "part %d %d %.6f %.6f %s\n", p->first, p->count, p->fade_from, p->fade_to, sources[p->src].path);
  }
  return fclose(out) != 0 ? 4 : 1;
}

static int save_audio(const char *path, int b, int e)
{
  if(e <= b) return 4;
  int index, steps, result = 1;
  const Source *first = frame_of(b, &index, &steps), *last = frame_of(e - 1, &index, &steps);
  FILE *out = fopen(path, "wb");
  if(!out) return 2;
  unsigned char buf[8192];
  if(!write_range(out, first, 0, first->id3v2)) result = 3;
  else if(first->vbr >= 0 && !write_vbr(out, first, b, e)) result = 5;
  else {
    for(int f = b; f < e && result == 1; f++, save_progress++) {
      int n = read_frame(f, buf, sizeof(buf));
      if(save_cancel || fwrite(buf, 1, n, out) != (size_t)n) result = 4;
    }
    if(result == 1 && last->id3v1 && !write_range(out, last, last->size - 128, 128)) result = 6;
  }
  if(fclose(out) != 0 && result == 1) result = 4;
  if(result != 1) unlink(path);
  return result;
}

/* ---- projects ---- */

/* A project reads each of its files once, anew. */
static int find_or_load(const char *path, int from)
{
  for(int i = from; i < nsources; i++)
    if(!strcmp(sources[i].path, path)) return i;
  return load_source(path);
}

static int open_project(const char *path)
{
  int first_new = nsources;
  FILE *in = fopen(path, "r");
  if(!in) return 0;
  char line[4200];
  int pos = 0, ok = fgets(line, sizeof(line), in) && !strncmp(line, "mp3dc project", 13);
  while(ok && fgets(line, sizeof(line), in)) {
    Part p;
    int n = 0;
    line[strcspn(line, "\r\n")] = 0;
    if(sscanf(line, "position %d", &pos) == 1) continue;
    if(sscanf(line, "part %d %d %lf %lf %n", &p.first, &p.count, &p.fade_from, &p.fade_to, &n) < 4 || !n) { ok = 0; break; }
    p.src = find_or_load(line + n, first_new);
    if(p.src < 0 || p.first < 0 || p.count <= 0 || p.first + p.count > sources[p.src].frames ||
       (doc.nparts && !same_stream(&sources[p.src], doc_source()))) { ok = 0; break; }
    if(!doc.nparts) snprintf(project_media, sizeof(project_media), "%s", line + n);
    doc.parts = realloc(doc.parts, (doc.nparts + 1) * sizeof(Part));
    doc.parts[doc.nparts++] = p;
  }
  fclose(in);
  if(!ok || !doc.nparts) { clear_doc(&doc); return 0; }
  doc.pos = clamp(pos, 0, doc_count(&doc));
  return doc_count(&doc);
}

/* ---- edits ---- */

static void select_part(int f)
{
  int start, i = part_at(&doc, f, &start);
  if(i < doc.nparts) { doc.sel_b = start; doc.sel_e = start + doc.parts[i].count; }
}

static int paste(void)
{
  Source *d = doc_source();
  if(!clip.nparts) return 1;
  for(int i = 0; i < clip.nparts; i++)
    if(access(sources[clip.parts[i].src].path, F_OK) != 0) return 2;
  if(!d || !same_stream(&sources[clip.parts[0].src], d)) return 3;
  push_undo();
  int at = split_at(&doc, doc.pos), n = doc_count(&clip);
  doc.parts = realloc(doc.parts, (doc.nparts + clip.nparts) * sizeof(Part));
  memmove(&doc.parts[at + clip.nparts], &doc.parts[at], (doc.nparts - at) * sizeof(Part));
  memcpy(&doc.parts[at], clip.parts, clip.nparts * sizeof(Part));
  doc.nparts += clip.nparts;
  doc.sel_b = doc.pos;
  doc.sel_e = doc.pos + n;
  return 0;
}

static void fade(int db)
{
  int count = doc_count(&doc), n = doc.sel_e - doc.sel_b;
  if(!has_sel() || !doc_source() || doc_source()->type != T_MP3) return;
  push_undo();
  double steps = db / 1.5;
  int fade_in = doc.sel_b + doc.sel_e < count;
  int from = split_at(&doc, doc.sel_b), to = split_at(&doc, doc.sel_e);
  for(int i = from, a = 0; i < to; a += doc.parts[i++].count) {
    Part *p = &doc.parts[i];
    if(fade_in) { p->fade_from = steps * (n - a) / n; p->fade_to = steps * (n - a - p->count) / n; }
    else { p->fade_from = steps * (a + 1) / n; p->fade_to = steps * (a + p->count + 1) / n; }
  }
}

static int cut_or_crop(int crop)
{
  int count = doc_count(&doc);
  if(!has_sel()) return count;
  push_undo();
  if(crop) {
    keep_range(&doc, doc.sel_b, doc.sel_e);
    doc.pos = 0;
  }
  else {
    int from = split_at(&doc, doc.sel_b);
    remove_parts(&doc, from, split_at(&doc, doc.sel_e));
    doc.pos = doc.sel_b;
  }
  doc.sel_b = doc.sel_e = 0;
  return doc_count(&doc);
}

static void reset_all(void)
{
  clear_doc(&doc); clear_doc(&clip); clear_undo();
  for(int i = 0; i < nsources; i++) free_source(&sources[i]);
  free(sources); sources = NULL; nsources = 0;
  playing = cut_armed = loop_armed = 0;
  drag_anchor = -1;
}

static int action(int what, int value)
{
  int count = doc_count(&doc), den, num = zoom_scale(&den);
  switch(what) {
    case 0: doc.pos = clamp(value, 0, count); return doc.pos;
    case 1:
      doc.pos = clamp(value, 0, count);
      if(cut_armed) { cut_b = doc.sel_b; cut_e = doc.sel_e; doc.pos = clamp(cut_b - frames_of(3), 0, count); }
      if(loop_armed) {
        loop_b = has_sel() ? doc.sel_b : 0;
        loop_e = has_sel() ? doc.sel_e : count;
        doc.pos = loop_b;
      }
      playing = 1;
      return 0;
    case 2: playing = cut_armed = loop_armed = 0; return 0;
    case 4: if(zoom > -3) zoom--; return 0;
    case 5: if(zoom < 14) zoom++; return 0;
    case 6: {
      long long total = (long long)value * num + scroll_rest;
      int d = (int)(total / den);
      scroll_rest = (int)(total - (long long)d * den);
      doc.pos = clamp(doc.pos + d, 0, count);
      return doc.pos;
    }
    case 7: select_part(clamp(graph_frame(value), 0, count - 1)); return 0;
    case 8: {
      int f = clamp(graph_frame(value), 0, count);
      if(drag_anchor < 0) drag_anchor = f;
      doc.sel_b = f < drag_anchor ? f : drag_anchor;
      doc.sel_e = f < drag_anchor ? drag_anchor : f;
      return 0;
    }
    case 9: doc.sel_b = doc.sel_e = 0; drag_anchor = -1; return 0;
    case 10:
      if(nundo) {
        clear_doc(&doc);
        doc = undo[--nundo];
        if(nundo < saved_depth) saved_depth = -1;
        unsaved = nundo != saved_depth;
      }
      return doc_count(&doc);
    case 11: return cut_or_crop(0);
    case 12: return cut_or_crop(1);
    case 13:
      if(!has_sel()) return -1;
      cut_armed = 1; loop_armed = 0;
      cut_stop = clamp(doc.sel_e + frames_of(3), 0, count);
      return 0;
    case 14: loop_armed = 1; cut_armed = 0; return 0;
    case 15: doc.sel_b = 0; doc.sel_e = doc.pos; return 0;
    case 16: doc.sel_b = doc.pos; doc.sel_e = count; return 0;
    case 17: /* without a selection, or past its end, the selection runs to the end */
      if(!has_sel() || doc.sel_e < value) doc.sel_e = count;
      doc.sel_b = clamp(value, 0, count);
      return 0;
    case 18: /* without a selection, or before its begin, the selection starts at 0 */
      if(!has_sel() || doc.sel_b > value) doc.sel_b = 0;
      doc.sel_e = clamp(value, 0, count);
      return 0;
    case 19: doc.sel_b = doc.sel_e = clamp(value, 0, count); return 0;
    case 20: if(has_sel()) doc.pos = doc.sel_b; return doc.pos;
    case 21: if(has_sel()) doc.pos = doc.sel_e; return doc.pos;
    case 24: fade(value); return 0;
    case 25:
      if(!has_sel()) return 1;
      clear_doc(&clip);
      copy_doc(&clip, &doc);
      keep_range(&clip, clip.sel_b, clip.sel_e);
      return 0;
    case 26: return paste();
    case 27: select_part(clamp(value, 0, count - 1)); return 0;
    case 100: reset_all(); return 0;
  }
  return 0;
}

/* ---- JNI ---- */

JNIEXPORT jint JNICALL Java_com_obtedex_mp3dc_MdcActivity_mdcAction(JNIEnv *env, jclass cls, jint what, jint value)
{
  if(what == 22) { save_cancel = 1; return 0; }
  if(what == 23) { save_overwrite = value; return 0; }
  pthread_mutex_lock(&lock);
  int result = action(what, value);
  pthread_mutex_unlock(&lock);
  return result;
}

JNIEXPORT jint JNICALL Java_com_obtedex_mp3dc_MdcActivity_mdcActionString(JNIEnv *env, jclass cls, jstring text, jint value)
{
  const char *path = (*env)->GetStringUTFChars(env, text, NULL);
  int result = 0;
  pthread_mutex_lock(&lock);
  if(value == 0 || value == 2) {
    clear_doc(&doc); clear_undo();
    playing = cut_armed = loop_armed = 0;
    if(value == 2) result = open_project(path);
    else {
      int src = load_source(path);
      if(src >= 0) {
        doc.parts = calloc(1, sizeof(Part));
        doc.parts[0] = (Part){src, 0, sources[src].frames, 0, 0};
        doc.nparts = 1;
        result = sources[src].frames;
      }
    }
    fit_pending = 1;
  }
  else if(value == 1) {
    Source *d = doc_source();
    int src = d ? load_source(path) : -1;
    if(src < 0) result = -src;
    else if((sources[src].type == T_AAC) != (doc_source()->type == T_AAC)) result = 6;
    else if(!same_stream(&sources[src], doc_source())) result = 2;
    else {
      push_undo();
      doc.parts = realloc(doc.parts, (doc.nparts + 1) * sizeof(Part));
      doc.parts[doc.nparts++] = (Part){src, 0, sources[src].frames, 0, 0};
      result = doc_count(&doc);
    }
  }
  else if(value >= 3 && value <= 5) {
    save_cancel = 0;
    save_progress = 0;
    if(!save_overwrite && access(path, F_OK) == 0) result = 2;
    else if(value == 3) result = save_project(path);
    else if(value == 4) result = save_audio(path, 0, doc_count(&doc));
    else result = save_audio(path, doc.sel_b, doc.sel_e);
    if(result == 1 && value != 5) { saved_depth = nundo; unsaved = 0; }
  }
  pthread_mutex_unlock(&lock);
  (*env)->ReleaseStringUTFChars(env, text, path);
  return result;
}

JNIEXPORT jstring JNICALL Java_com_obtedex_mp3dc_MdcActivity_mdcGetString(JNIEnv *env, jobject obj, jint what, jint value)
{
  char out[4400], a[32], b[32], c[32], l[32];
  pthread_mutex_lock(&lock);
  Source *s = doc_source();
  int count = doc_count(&doc);
  out[0] = 0;
  format_time(a, value);
  format_time(b, doc.sel_b);
  format_time(c, doc.sel_e);
  format_time(l, doc.sel_e - doc.sel_b);
  if(what == 0) strcpy(out, a);
  else if(what == 1 && s) {
    long long bytes = 0;
    for(int i = 0; i < doc.nparts; i++)
      for(int k = 0; k < doc.parts[i].count; k++) bytes += sources[doc.parts[i].src].length[doc.parts[i].first + k];
    format_time(l, count);
    sprintf(out, "%s  %d Hz  %d kbps  %s  %s", s->type == T_MP3 ? "MP3" : s->type == T_AAC ? "AAC" : "MP2", s->rate,
            count ? (int)((bytes * 8 * s->rate / ((long long)count * s->spf) + 500) / 1000) : 0, s->channels == 1 ? "mono" : "stereo", l);
  }
  else if(what == 2) {
    if(has_sel()) sprintf(out, "%s  [%s - %s]", a, b, c);
    else strcpy(out, a);
  }
  else if(what == 3) {
    if(has_sel()) sprintf(out, "Position %s   Begin %s   End %s   Length %s", a, b, c, l);
    else sprintf(out, "Position %s", a);
  }
  else if(what == 4) snprintf(out, sizeof(out), "%s", project_media);
  pthread_mutex_unlock(&lock);
  return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jint JNICALL Java_com_obtedex_mp3dc_MdcActivity_mdcGetValue(JNIEnv *env, jclass cls, jint what)
{
  if(what == 9) return save_progress;
  pthread_mutex_lock(&lock);
  Source *s = doc_source();
  int result = 0;
  switch(what) {
    case 0: result = (int)graph_span(); break;
    case 1: result = s ? s->rate : 0; break;
    case 2: result = s ? s->channels : 0; break;
    case 3: result = s ? s->type : 0; break;
    case 4: result = doc.pos; break;
    case 5: result = s ? s->adts2 : 0; break;
    case 6: result = s ? s->adts3 : 0; break;
    case 7: result = unsaved; break;
    case 8: result = cut_stop; break;
    case 10: result = doc_count(&doc); break;
  }
  pthread_mutex_unlock(&lock);
  return result;
}

JNIEXPORT void JNICALL Java_com_obtedex_mp3dc_MdcActivity_mdcRenderGraph(JNIEnv *env, jobject obj, jobject bitmap, jint position)
{
  jclass cls = (*env)->GetObjectClass(env, bitmap);
  int w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
  int h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
  pthread_mutex_lock(&lock);
  if(position >= 0) compute_graph(w, h, position);
  else if(graph && w == graph_w && h == graph_h) {
    int n = graph_w * graph_h;
    int *pixels = malloc(n * sizeof(int));
    for(int x = 0; x < graph_w; x++) {
      int f = graph_frame(x), sel = has_sel() && f >= doc.sel_b && f < doc.sel_e;
      for(int y = 0; y < graph_h; y++) {
        int p = graph[y * graph_w + x];
        pixels[y * graph_w + x] = x == graph_w / 2 ? C_CURSOR : !sel ? p : p == C_BAR ? C_SEL_BAR : C_SEL_BG;
      }
    }
    jintArray array = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, array, 0, n, pixels);
    free(pixels);
    pthread_mutex_unlock(&lock);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"), array, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, array);
    return;
  }
  pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_obtedex_mp3dc_MdcActivity_mdcGetData(JNIEnv *env, jobject obj, jbyteArray bytes, jint what, jint max)
{
  unsigned char frame[8192];
  int n = 0;
  pthread_mutex_lock(&lock);
  int count = doc_count(&doc);
  if(cut_armed && doc.pos >= cut_b && doc.pos < cut_e) doc.pos = cut_e;
  if(playing && doc.pos < count) {
    n = read_frame(doc.pos, frame, max < (int)sizeof(frame) ? max : (int)sizeof(frame));
    doc.pos++;
    if(loop_armed && doc.pos >= loop_e) doc.pos = loop_b;
    if(cut_armed && doc.pos >= cut_b && doc.pos < cut_e) doc.pos = cut_e;
  }
  pthread_mutex_unlock(&lock);
  if(n > 0) (*env)->SetByteArrayRegion(env, bytes, 0, n, (jbyte *)frame);
  return n;
}
