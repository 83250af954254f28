/*
 * Stand-in for libfmodex, the FMOD Ex sound library, which is proprietary and not served by any
 * package registry. It exports the ten functions that the game's JNA binding
 * (client/sound/fmod/FMOD.java) declares, with the same C signatures and FMOD result codes.
 *
 * It hands out handles for systems, sounds and channels and keeps their state (init, the sound's
 * mode, the channel's sound, volume and paused/playing/stopped), but decodes and plays nothing.
 * A file that cannot be opened gives FMOD_ERR_FILE_NOTFOUND, and a handle that was never handed
 * out or has been released or stopped gives FMOD_ERR_INVALID_HANDLE.
 *
 * Handles are serial numbers, never reused, so a stale handle stays invalid. Since nothing is
 * played, a one-shot (non-looping) sound is over at the next FMOD_System_Update; a looping one
 * plays until it is stopped.
 *
 * Build: gcc -shared -fPIC -O2 -Wall -o target/native/libfmodex.so stubs/fmodex/fmodex.c -pthread
 */
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

/* The FMOD_RESULT codes used here, numbered as in FmodException.Result. */
#define FMOD_OK                   0
#define FMOD_ERR_CHANNEL_ALLOC   10
#define FMOD_ERR_FILE_NOTFOUND   23
#define FMOD_ERR_INITIALIZED     32
#define FMOD_ERR_INVALID_HANDLE  36
#define FMOD_ERR_INVALID_PARAM   37
#define FMOD_ERR_MEMORY          44
#define FMOD_ERR_UNINITIALIZED   81

/* FMOD_MODE bits, as in FMOD.java. */
#define FMOD_LOOP_NORMAL   0x00000002
#define FMOD_OPENMEMORY    0x00000800

/* Channel index meaning "any free channel", as FMODChannel.FREE. */
#define FMOD_CHANNEL_FREE  -1

/*
 * Leading fields of FMOD_CREATESOUNDEXINFO (FmodCreateSoundExInfo.java); only the length of the
 * memory block is read here.
 */
typedef struct {
	int cbsize;
	int length;
} FMOD_CREATESOUNDEXINFO;

typedef struct Channel {
	struct Channel *next;
	uintptr_t id;
	struct Sound *sound;
	float volume;
	int paused;
} Channel;

typedef struct Sound {
	struct Sound *next;
	uintptr_t id;
	unsigned int mode;
} Sound;

typedef struct System {
	struct System *next;
	uintptr_t id;
	int initialised;
	int maxChannels;
	Sound *sounds;
	/* playing or paused channels, oldest first; a stopped channel is removed */
	Channel *channels;
} System;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static System *systems;
static uintptr_t lastId;

static System *findSystem(void *handle) {
	System *system;
	for (system = systems; system != NULL; system = system->next) {
		if ((void *) system->id == handle) {
			return system;
		}
	}
	return NULL;
}

static Sound *findSound(void *handle, System **owner) {
	System *system;
	Sound *sound;
	for (system = systems; system != NULL; system = system->next) {
		for (sound = system->sounds; sound != NULL; sound = sound->next) {
			if ((void *) sound->id == handle) {
				*owner = system;
				return sound;
			}
		}
	}
	return NULL;
}

static Channel *findChannel(void *handle, System **owner) {
	System *system;
	Channel *channel;
	for (system = systems; system != NULL; system = system->next) {
		for (channel = system->channels; channel != NULL; channel = channel->next) {
			if ((void *) channel->id == handle) {
				*owner = system;
				return channel;
			}
		}
	}
	return NULL;
}

/* Stops the channel: takes it off its system's list and frees it, so its handle goes invalid. */
static void stopChannel(System *system, Channel *channel) {
	Channel **link;
	for (link = &system->channels; *link != NULL; link = &(*link)->next) {
		if (*link == channel) {
			*link = channel->next;
			free(channel);
			return;
		}
	}
}

int FMOD_System_Create(void **system) {
	System *created;
	if (system == NULL) {
		return FMOD_ERR_INVALID_PARAM;
	}
	created = calloc(1, sizeof(System));
	if (created == NULL) {
		return FMOD_ERR_MEMORY;
	}
	pthread_mutex_lock(&lock);
	created->id = ++lastId;
	created->next = systems;
	systems = created;
	*system = (void *) created->id;
	pthread_mutex_unlock(&lock);
	return FMOD_OK;
}

int FMOD_System_Init(void *system, int maxChannels, unsigned int flags, void *extraDriverData) {
	System *found;
	int result = FMOD_OK;
	pthread_mutex_lock(&lock);
	found = findSystem(system);
	if (found == NULL) {
		result = FMOD_ERR_INVALID_HANDLE;
	} else if (found->initialised) {
		result = FMOD_ERR_INITIALIZED;
	} else {
		found->initialised = 1;
		found->maxChannels = maxChannels;
	}
	pthread_mutex_unlock(&lock);
	return result;
}

/* Ends the one-shot channels that are playing; nothing is mixed, so they are done at once. */
int FMOD_System_Update(void *system) {
	System *found;
	Channel *channel, *next;
	int result = FMOD_OK;
	pthread_mutex_lock(&lock);
	found = findSystem(system);
	if (found == NULL) {
		result = FMOD_ERR_INVALID_HANDLE;
	} else {
		for (channel = found->channels; channel != NULL; channel = next) {
			next = channel->next;
			if (!channel->paused && !(channel->sound->mode & FMOD_LOOP_NORMAL)) {
				stopChannel(found, channel);
			}
		}
	}
	pthread_mutex_unlock(&lock);
	return result;
}

/* Releases the system with all its channels and sounds. */
int FMOD_System_Release(void *system) {
	System **link;
	System *found = NULL;
	Sound *sound;
	pthread_mutex_lock(&lock);
	for (link = &systems; *link != NULL; link = &(*link)->next) {
		if ((void *) (*link)->id == system) {
			found = *link;
			*link = found->next;
			break;
		}
	}
	pthread_mutex_unlock(&lock);
	if (found == NULL) {
		return FMOD_ERR_INVALID_HANDLE;
	}
	while (found->channels != NULL) {
		stopChannel(found, found->channels);
	}
	while (found->sounds != NULL) {
		sound = found->sounds;
		found->sounds = sound->next;
		free(sound);
	}
	free(found);
	return FMOD_OK;
}

/*
 * Creates a sound from a file name, or with FMOD_OPENMEMORY from exInfo->length bytes at
 * nameOrData. A file is only opened to see that it is there; memory is not read.
 */
static int createSound(void *system, const char *nameOrData, unsigned int mode, FMOD_CREATESOUNDEXINFO *exInfo, void **sound) {
	System *found;
	Sound *created;
	FILE *file;
	int result = FMOD_OK;
	if (nameOrData == NULL || sound == NULL) {
		return FMOD_ERR_INVALID_PARAM;
	}
	if (mode & FMOD_OPENMEMORY) {
		if (exInfo == NULL || exInfo->length <= 0) {
			return FMOD_ERR_INVALID_PARAM;
		}
	} else {
		file = fopen(nameOrData, "rb");
		if (file == NULL) {
			return FMOD_ERR_FILE_NOTFOUND;
		}
		fclose(file);
	}
	pthread_mutex_lock(&lock);
	found = findSystem(system);
	if (found == NULL) {
		result = FMOD_ERR_INVALID_HANDLE;
	} else if (!found->initialised) {
		result = FMOD_ERR_UNINITIALIZED;
	} else if ((created = calloc(1, sizeof(Sound))) == NULL) {
		result = FMOD_ERR_MEMORY;
	} else {
		created->id = ++lastId;
		created->mode = mode;
		created->next = found->sounds;
		found->sounds = created;
		*sound = (void *) created->id;
	}
	pthread_mutex_unlock(&lock);
	return result;
}

int FMOD_System_CreateSound(void *system, const char *nameOrData, unsigned int mode, FMOD_CREATESOUNDEXINFO *exInfo, void **sound) {
	return createSound(system, nameOrData, mode, exInfo, sound);
}

int FMOD_System_CreateStream(void *system, const char *nameOrData, unsigned int mode, FMOD_CREATESOUNDEXINFO *exInfo, void **sound) {
	return createSound(system, nameOrData, mode, exInfo, sound);
}

/* Stops the sound's channels and frees it. */
int FMOD_Sound_Release(void *sound) {
	System *owner;
	Sound *found;
	Sound **link;
	Channel *channel, *next;
	int result = FMOD_OK;
	pthread_mutex_lock(&lock);
	found = findSound(sound, &owner);
	if (found == NULL) {
		result = FMOD_ERR_INVALID_HANDLE;
	} else {
		for (channel = owner->channels; channel != NULL; channel = next) {
			next = channel->next;
			if (channel->sound == found) {
				stopChannel(owner, channel);
			}
		}
		for (link = &owner->sounds; *link != found; link = &(*link)->next) {
		}
		*link = found->next;
		free(found);
	}
	pthread_mutex_unlock(&lock);
	return result;
}

/*
 * Starts the sound on a new channel at full volume; only FMOD_CHANNEL_FREE is supported. With all
 * channels busy, the oldest one is stopped and its place taken.
 */
int FMOD_System_PlaySound(void *system, int channelId, void *sound, int paused, void **channel) {
	System *found, *owner;
	Sound *playing;
	Channel *created, **link;
	int count = 0;
	int result = FMOD_OK;
	if (channelId != FMOD_CHANNEL_FREE) {
		return FMOD_ERR_INVALID_PARAM;
	}
	pthread_mutex_lock(&lock);
	found = findSystem(system);
	playing = findSound(sound, &owner);
	if (found == NULL || playing == NULL || owner != found) {
		result = FMOD_ERR_INVALID_HANDLE;
	} else if (!found->initialised) {
		result = FMOD_ERR_UNINITIALIZED;
	} else if (found->maxChannels < 1) {
		result = FMOD_ERR_CHANNEL_ALLOC;
	} else if ((created = calloc(1, sizeof(Channel))) == NULL) {
		result = FMOD_ERR_MEMORY;
	} else {
		for (link = &found->channels; *link != NULL; link = &(*link)->next) {
			count++;
		}
		if (count >= found->maxChannels) {
			stopChannel(found, found->channels);
			for (link = &found->channels; *link != NULL; link = &(*link)->next) {
			}
		}
		created->id = ++lastId;
		created->sound = playing;
		created->volume = 1.0f;
		created->paused = paused;
		*link = created;
		if (channel != NULL) {
			*channel = (void *) created->id;
		}
	}
	pthread_mutex_unlock(&lock);
	return result;
}

/* Sets the channel's volume, kept within 0 (silent) and 1 (full). */
int FMOD_Channel_SetVolume(void *channel, float volume) {
	System *owner;
	Channel *found;
	int result = FMOD_OK;
	pthread_mutex_lock(&lock);
	found = findChannel(channel, &owner);
	if (found == NULL) {
		result = FMOD_ERR_INVALID_HANDLE;
	} else {
		found->volume = volume < 0.0f ? 0.0f : volume > 1.0f ? 1.0f : volume;
	}
	pthread_mutex_unlock(&lock);
	return result;
}

int FMOD_Channel_Stop(void *channel) {
	System *owner;
	Channel *found;
	int result = FMOD_OK;
	pthread_mutex_lock(&lock);
	found = findChannel(channel, &owner);
	if (found == NULL) {
		result = FMOD_ERR_INVALID_HANDLE;
	} else {
		stopChannel(owner, found);
	}
	pthread_mutex_unlock(&lock);
	return result;
}
