/*
 * Stand-in for libfmodex, the FMOD Ex sound library, which is proprietary and not served by any
 * package registry. It exports the ten functions that the game's JNA binding
 * (client/sound/fmod/FMOD.java) declares, with the same C signatures and FMOD result codes.
 *
 * It hands out handles for systems, sounds and channels and keeps their state (the sound's mode,
 * the channel's sound), but decodes and plays nothing. A file that cannot be opened
 * gives FMOD_ERR_FILE_NOTFOUND, and a handle that was never handed out or has been released or
 * stopped gives FMOD_ERR_INVALID_HANDLE.
 *
 * Handles are serial numbers, never reused, so a stale handle stays invalid. Since nothing is
 * played, a one-shot (non-looping) sound is over at the second FMOD_System_Update after it
 * started, so that the calls right after starting it still find its channel; a looping one plays
 * until it is stopped.
 *
 * Build: gcc -shared -fPIC -O2 -Wall -o target/native/libfmodex.so stubs/fmodex/fmodex.c -pthread
 */
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

/* The FMOD_RESULT codes used here, numbered as in FmodException.Result. */
#define FMOD_OK                   0
#define FMOD_ERR_FILE_NOTFOUND   23
#define FMOD_ERR_INVALID_HANDLE  36

/* FMOD_MODE bits, as in FMOD.java. */
#define FMOD_LOOP_NORMAL   0x00000002
#define FMOD_OPENMEMORY    0x00000800

typedef struct Channel {
	struct Channel *next;
	uintptr_t id;
	struct Sound *sound;
	int updates;
} Channel;

typedef struct Sound {
	struct Sound *next;
	uintptr_t id;
	unsigned int mode;
} Sound;

typedef struct System {
	struct System *next;
	uintptr_t id;
	Sound *sounds;
	/* playing channels; a stopped channel is removed */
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
	System *created = calloc(1, sizeof(System));
	pthread_mutex_lock(&lock);
	created->id = ++lastId;
	created->next = systems;
	systems = created;
	*system = (void *) created->id;
	pthread_mutex_unlock(&lock);
	return FMOD_OK;
}

int FMOD_System_Init(void *system, int maxChannels, unsigned int flags, void *extraDriverData) {
	int result;
	pthread_mutex_lock(&lock);
	result = findSystem(system) == NULL ? FMOD_ERR_INVALID_HANDLE : FMOD_OK;
	pthread_mutex_unlock(&lock);
	return result;
}

/* Ends the one-shot channels that have seen an update already. */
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
			if (!(channel->sound->mode & FMOD_LOOP_NORMAL) && ++channel->updates > 1) {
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
 * Creates a sound from a file name, or with FMOD_OPENMEMORY from a memory block, which is not
 * read. A file is only opened to see that it is there.
 */
static int createSound(void *system, const char *nameOrData, unsigned int mode, void **sound) {
	System *found;
	Sound *created;
	FILE *file;
	int result = FMOD_OK;
	if (!(mode & FMOD_OPENMEMORY)) {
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
	} else {
		created = calloc(1, sizeof(Sound));
		created->id = ++lastId;
		created->mode = mode;
		created->next = found->sounds;
		found->sounds = created;
		*sound = (void *) created->id;
	}
	pthread_mutex_unlock(&lock);
	return result;
}

int FMOD_System_CreateSound(void *system, const char *nameOrData, unsigned int mode, void *exInfo, void **sound) {
	return createSound(system, nameOrData, mode, sound);
}

int FMOD_System_CreateStream(void *system, const char *nameOrData, unsigned int mode, void *exInfo, void **sound) {
	return createSound(system, nameOrData, mode, sound);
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

/* Starts the sound on a new channel. */
int FMOD_System_PlaySound(void *system, int channelId, void *sound, int paused, void **channel) {
	System *found, *owner;
	Sound *playing;
	Channel *created;
	int result = FMOD_OK;
	pthread_mutex_lock(&lock);
	found = findSystem(system);
	playing = findSound(sound, &owner);
	if (found == NULL || playing == NULL || owner != found) {
		result = FMOD_ERR_INVALID_HANDLE;
	} else {
		created = calloc(1, sizeof(Channel));
		created->id = ++lastId;
		created->sound = playing;
		created->next = found->channels;
		found->channels = created;
		*channel = (void *) created->id;
	}
	pthread_mutex_unlock(&lock);
	return result;
}

/* Nothing is played, so only the handle is checked. */
int FMOD_Channel_SetVolume(void *channel, float volume) {
	System *owner;
	int result = FMOD_OK;
	pthread_mutex_lock(&lock);
	if (findChannel(channel, &owner) == NULL) {
		result = FMOD_ERR_INVALID_HANDLE;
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
